/*
 * Lists the worker's orders and opens a detail screen for each one. onResume fetches page 1 with
 * per_page 100 every time the screen becomes visible, so the list loads on first show and reloads
 * on return from a detail screen. A tap picks OrderDetailsIngActivity or OrderDetailsEdActivity
 * from the order's status and passes the order id as "id".
 */
package com.zalvanex.worker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvanex.framework.b.BaseActivity;
import com.zalvanex.worker.adapters.ListOrdersHistoryAdapter;
import com.zalvanex.worker.classes.ListOrdersHistory;
import com.zalvanex.worker.consts.Consts;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作记录：本工人接过的订单
 */
public class HistoryActivity extends BaseActivity {
	protected static final String TAG = "HistoryActivity";
	private ListView lv_history;
	/**
	 * Replaced with a new list on each successful load; the item click handler reads this field.
	 */
	private ArrayList<ListOrdersHistory> orderList = new ArrayList<ListOrdersHistory>();
	private ListOrdersHistoryAdapter adapter;

	private void initUI() {
		lv_history = (ListView) findViewById(R.id.lv_history);
		lv_history.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new ListOrdersHistoryAdapter(this, orderList);
		lv_history.setAdapter(adapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The field is read at tap time, so the position matches the list last handed to
				// the adapter.
				ListOrdersHistory order = orderList.get(position);
				Intent intent;
				// 已接单、维修中的订单可继续处理，其余只查看
				if (Consts.OrderStaus.YIJIEDAN.index.equals(order.getStatus())
						|| Consts.OrderStaus.WEIXIUZHONG.index.equals(order.getStatus())) {
					intent = new Intent(HistoryActivity.this, OrderDetailsIngActivity.class);
				} else {
					intent = new Intent(HistoryActivity.this, OrderDetailsEdActivity.class);
				}
				intent.putExtra("id", order.getId());
				startActivity(intent);
			}
		});
	}

	private void getOrderList() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("token", SPUtils.getString(getApplicationContext(), "userInfo", "token"));
			// Only the first page of up to 100 orders is requested; orders beyond that are not
			// fetched.
			jo.put("page", 1);
			jo.put("per_page", 100);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Shown on every onResume load; each callback path and the encoding failure close it.
		showLoading("正在加载工作记录");
		try {
			GateWay.getInstance(this).getWorkerOrderList(jo.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dismissLoading();
					showToast("信息取得失败，请重试。");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dismissLoading();
					Log.i(TAG, "response=" + response.toString());
					try {
						int resultCode = response.getInt("resultCode");
						if (resultCode == 200) {
							JSONArray array = response.getJSONArray("data");
							ArrayList<ListOrdersHistory> list = new ArrayList<ListOrdersHistory>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								list.add(new ListOrdersHistory(item.getInt("id"),
										item.getString("order_no"), item.getString("name"),
										item.getString("subscribe_time"), item.getInt("status")));
							}
							// The field is assigned before refresh, so the click handler and the
							// adapter work from the same list.
							orderList = list;
							adapter.refresh(orderList);
						} else if (resultCode == 333) {
							showToast(response.getString("resultMessage"));
							startActivity(new Intent(HistoryActivity.this, LoginActivity.class));
							finish();
						} else {
							showToast(response.getString("resultMessage"));
						}
					} catch (JSONException e) {
						// A JSONException only prints the stack trace, and the list keeps its
						// previous rows.
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (UnsupportedEncodingException e) {
			dismissLoading();
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		getSupportActionBar().setTitle("工作记录");
		// No load here; onResume always follows onCreate and performs the first fetch.
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从订单详情返回时订单状态可能已改变
		getOrderList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
