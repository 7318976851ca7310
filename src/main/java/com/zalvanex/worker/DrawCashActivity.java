/*
 * Shows the account balance and cash history, and lets the worker request a withdrawal or open
 * PayActivity to recharge. getCashList runs on create, after a withdrawal that returns 200, and
 * after PayActivity returns RESULT_OK. Each time it replaces the balance text and hands a fresh
 * list to the adapter. Every request carries the token from the "userInfo" preferences, and result
 * 333 goes through toLogin.
 */
package com.zalvanex.worker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvanex.framework.b.BaseActivity;
import com.zalvanex.worker.adapters.CashHistoryHistoryAdapter;
import com.zalvanex.worker.classes.CashHistory;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.Validator;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额、资金明细、提现与充值
 */
public class DrawCashActivity extends BaseActivity {
	protected static final String TAG = "DrawCashActivity";
	/**
	 * Request code for PayActivity; only a RESULT_OK return with it reloads the list.
	 */
	private static final int REQUEST_PAY = 1;
	private TextView tv_balance;
	private EditText et_amount;
	private Button btn_draw, btn_recharge;
	private ListView lv_cash;
	private CashHistoryHistoryAdapter adapter;

	private void initUI() {
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		et_amount = (EditText) findViewById(R.id.et_amount);
		btn_draw = (Button) findViewById(R.id.btn_draw);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		lv_cash = (ListView) findViewById(R.id.lv_cash);
		// ListView shows tv_empty whenever the adapter has no rows, including before the first
		// load completes.
		lv_cash.setEmptyView(findViewById(R.id.tv_empty));
		// The adapter starts with an empty list; rows arrive only through refresh in getCashList.
		adapter = new CashHistoryHistoryAdapter(this, new ArrayList<CashHistory>());
		lv_cash.setAdapter(adapter);
		btn_draw.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
	}

	private String token() {
		return SPUtils.getString(getApplicationContext(), "userInfo", "token");
	}

	/**
	 * Shared by both requests when the result is 333: it shows the message, opens LoginActivity
	 * and closes this screen.
	 */
	private void toLogin(String message) {
		showToast(message);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * 取得余额与资金明细
	 */
	private void getCashList() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("token", token());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			GateWay.getInstance(this).getWorkerCashList(jo.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("信息取得失败，请重试。");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.i(TAG, "response=" + response.toString());
					try {
						int resultCode = response.getInt("resultCode");
						if (resultCode == 200) {
							JSONObject data = response.getJSONObject("data");
							// The balance is shown as the server sends it, without number
							// formatting; "12.50" displays as "账户余额：￥12.50".
							tv_balance.setText("账户余额：￥" + data.getString("balance"));
							JSONArray array = data.getJSONArray("list");
							// A new list is built and handed over through refresh rather than
							// mutating the one the adapter already holds.
							ArrayList<CashHistory> list = new ArrayList<CashHistory>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								list.add(new CashHistory(item.getString("name"),
										item.getString("total_amount"), item.getString("create_time"),
										item.getInt("type"), item.getInt("status")));
							}
							adapter.refresh(list);
						} else if (resultCode == 333) {
							toLogin(response.getString("resultMessage"));
						} else {
							showToast(response.getString("resultMessage"));
						}
					} catch (JSONException e) {
						// A JSONException here only prints the stack trace; no toast is shown, and
						// the balance may already have been updated.
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	/**
	 * 提现，金额超过余额时由服务器拒绝
	 */
	private void drawCash() {
		String amount = et_amount.getText().toString().trim();
		// Empty or non-numeric input stops before any request; the amount is then sent as the
		// trimmed string, not as a parsed number.
		if (TextUtils.isEmpty(amount) || !Validator.isNumber(amount)) {
			showToast("请输入正确的提现金额");
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("token", token());
			jo.put("amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The loading dialog opens only after validation and JSON building, so the early returns
		// above never leave it open.
		showLoading("正在提交提现申请");
		try {
			GateWay.getInstance(this).workerDrawCash(jo.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dismissLoading();
					showToast("提现失败，请重试。");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dismissLoading();
					try {
						int resultCode = response.getInt("resultCode");
						if (resultCode == 200) {
							showToast(response.getString("resultMessage"));
							// On success the field is cleared and the balance and history are
							// fetched again.
							et_amount.setText("");
							getCashList();
						} else if (resultCode == 333) {
							toLogin(response.getString("resultMessage"));
						} else {
							showToast(response.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("提现失败，如果多次出现本情况，请和我们联系");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_draw:
			drawCash();
			break;
		case R.id.btn_recharge:
			startActivityForResult(new Intent(this, PayActivity.class), REQUEST_PAY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			getCashList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_cash);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		getSupportActionBar().setTitle("我的账户");
		initUI();
		// The first load runs after initUI, because its response writes to tv_balance and the
		// adapter.
		getCashList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
