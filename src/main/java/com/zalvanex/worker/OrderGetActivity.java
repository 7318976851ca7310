/*
 * Shows one order's details, chosen by the integer "id" extra, and lets a logged-in worker take it
 * after confirming in a dialog. onCreate first runs initCheckLogin, which reads the token from the
 * "userInfo" preferences. With no token it sends the user to LoginActivity, with an id below 1 it
 * closes the screen, and otherwise it requests the order details. initUI then binds the views that
 * the asynchronous detail response fills. The order button opens a confirmation dialog whose
 * positive choice calls knockNew, and the server's answer decides between a toast,
 * OrderSuccessActivity and closing.
 */
package com.zalvanex.worker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.SysInfo;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class OrderGetActivity extends AppCompatActivity implements View.OnClickListener {

	protected static final String TAG = "OrderGetActivity";
	private TextView time_seconds;
	TextView order_address;
	TextView order_asker;
	TextView order_fix_time;
	TextView order_type;
	TextView order_intro;
	private Button order_do;
	private Button order_cancel;

	/**
	 * Read from the launching intent in initCheckLogin, and 0 when the extra is missing; knockNew
	 * sends this same value when taking the order.
	 */
	int orderId;

	/**
	 * Posts token and order_id as JSON through GateWay and fills the five detail views from the
	 * response's data object only when resultCode is 200; any other code leaves the layout text in
	 * place.
	 */
	private void getOrderInfoNew(String token, int orderId) {

		JSONObject jo = new JSONObject();
		try {
			jo.put("token", token);
			jo.put("order_id", orderId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String json = jo.toString();
		try {
			GateWay.getInstance(this).getOrderDetailById(json,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Status 0 with no error body is treated as an unreachable network, so
							// only that case shows a toast; other failures go to the base handler
							// with no user feedback.
							if (statusCode == 0 && errorResponse == null) {

								Toast.makeText(OrderGetActivity.this, "网络异常",
										Toast.LENGTH_SHORT).show();
							}
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());
							// The guard skips filling when initUI has not yet bound the views.
							if (order_address != null) {

								try {
									int code = response.getInt("resultCode");
									if (code == 200) {
										JSONObject data = response
												.getJSONObject("data");
										order_address.setText(data
												.getString("address"));
										order_asker.setText(data
												.getString("contact_person"));
										order_fix_time.setText(data
												.getString("subscribe_time"));
										// The work type name is nested, read as
										// data.work_type_object.name rather than straight from
										// data.
										JSONObject work_type_object = data
												.getJSONObject("work_type_object");
										order_type.setText(work_type_object
												.getString("name"));
										order_intro.setText(data
												.getString("introduce"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							super.onSuccess(statusCode, headers, response);

						}

					});

		} catch (UnsupportedEncodingException e) {
			// The exception is only logged here; the screen stays open.
			Log.e(TAG, "传递的JSon格式不对， json=" + json);
			e.printStackTrace();
		}

	}

	/**
	 * Returns the string under keyName in the private preferences file spName, or null when
	 * absent; callers treat a null token as not logged in.
	 */
	private String getUserInfoByKeyName(String spName, String keyName) {
		SharedPreferences sharedPreferences = this.getSharedPreferences(spName,
				Context.MODE_PRIVATE);
		String result = sharedPreferences.getString(keyName, null);
		return result;
	}

	/**
	 * 检查登录
	 */
	private void initCheckLogin() {
		String token = this.getUserInfoByKeyName("userInfo", "token");
		// A missing extra yields 0, which the id check below rejects.
		this.orderId = this.getIntent().getIntExtra("id", 0);

		if (token == null) {
			// 没有登录
			Toast.makeText(this.getApplicationContext(), "您尚未登录",
					Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(this.getApplicationContext(),
					LoginActivity.class);

			this.startActivity(loginIntent);
			// finish does not end onCreate, so initUI still runs after this method returns.
			this.finish();
		} else {

			if (orderId < 1) {
				Toast.makeText(this.getApplicationContext(), "不存在当前订单",
						Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				// The response arrives after onCreate has returned, by which time initUI has bound
				// the views it fills.
				getOrderInfoNew(token, orderId);
			}

		}

	}

	/**
	 * onSuccess of the detail request writes into these views; order_do and order_cancel route
	 * clicks to onClick.
	 */
	private void initUI() {
		order_do = (Button) findViewById(R.id.order_do);
		order_cancel = (Button) findViewById(R.id.order_cancel);
		order_do.setOnClickListener(this);
		order_cancel.setOnClickListener(this);

		// 计时标签
		time_seconds = (TextView) findViewById(R.id.time_seconds);

		order_address = (TextView) findViewById(R.id.order_address);
		order_asker = (TextView) findViewById(R.id.order_asker);
		order_fix_time = (TextView) findViewById(R.id.order_fix_time);
		order_type = (TextView) findViewById(R.id.order_type);
		order_intro = (TextView) findViewById(R.id.order_intro);

	}

	/**
	 * 抢单新接口
	 */
	final void knockNew() {
		// Reads the token again at click time; the take request sends the id under orderId, while
		// the detail request uses order_id.
		JSONObject jo = new JSONObject();
		String token = getUserInfoByKeyName("userInfo", "token");
		try {
			jo.put("token", token);
			jo.put("orderId", orderId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String json = jo.toString();
		try {
			GateWay.getInstance(this).workerStriveOrder(json,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Failures here show nothing, and the screen stays open so the user
							// can try again.
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());
							try {
								int code = response.getInt("resultCode");
								String msg = response
										.getString("resultMessage");
								// On success, a business account (isbusiness "1") only gets a
								// toast, and any other value opens OrderSuccessActivity with the
								// same id; both paths then close this screen.
								if (code == 200) {
									// 判断是抢的是否为企业单
									String isbusiness = SysInfo.getInfo()
											.getIsbusiness(OrderGetActivity.this);
									if (isbusiness.equals("1")) {
										Toast.makeText(getApplicationContext(),
												"接单成功，请去管理工具中处理", Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent(
												OrderGetActivity.this
														.getApplicationContext(),
												OrderSuccessActivity.class);
										intent.putExtra("id", orderId);
										OrderGetActivity.this
												.startActivity(intent);
									}

									OrderGetActivity.this.finish();

								} else {

									// A non-200 code shows the server's resultMessage and closes
									// the screen.
									Toast.makeText(
											OrderGetActivity.this
													.getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
									OrderGetActivity.this.finish();
								}

							} catch (JSONException e) {
								// A body without resultCode or resultMessage shows a generic
								// failure toast and leaves the screen open.
								e.printStackTrace();
								Log.i("DebugInfo", e.getMessage());

								Toast.makeText(getApplicationContext(),
										"抢单失败", Toast.LENGTH_SHORT).show();
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		} catch (UnsupportedEncodingException e) {

			Log.e(TAG, "传递的JSon格式不对， json=" + json);
			e.printStackTrace();
		}
	}

	/**
	 * Only opens the confirmation dialog; the request itself starts from the dialog's positive
	 * button.
	 */
	private void konockThread() {
		openDialog();

	}

	/**
	 * knockNew is called only from the positive button; the negative button just dismisses the
	 * dialog.
	 */
	private void openDialog() {
		new AlertDialog.Builder(this)
				.setTitle("抢单")
				.setMessage("确定接单吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								knockNew();

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();

	}

	@Override
	public void onClick(View v) {
		// The order button asks for confirmation first, while cancel closes without contacting the
		// server.
		switch (v.getId()) {
		case R.id.order_do:
			konockThread();
			break;
		case R.id.order_cancel:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_get);

		// The up arrow shown here is handled in onOptionsItemSelected as a plain finish.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);

		initCheckLogin();
		initUI();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home closes the screen, and the call still reaches the superclass afterwards.
		case android.R.id.home:
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

}
