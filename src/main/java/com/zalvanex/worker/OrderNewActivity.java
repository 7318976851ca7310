/*
 * Receives an order id through the "id" extra, loads that order's details and gives the worker 180
 * seconds to take it before the screen closes itself. onCreate sets window flags and disables the
 * keyguard, then initCheckLogin validates the token and id and starts the detail request, and
 * initUI binds the views the response fills. A 200 response starts the countdown. The order button
 * leads through a confirmation dialog to knockNew, whose server answer closes the screen.
 * onNewIntent repeats the check for a newly delivered order. onDestroy resets isDaoJiShi, cancels
 * the timer and re-enables the keyguard.
 */
package com.zalvanex.worker;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.SysInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brivaria.framework.activity.ActivitiesManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown for an incoming order, even over the lock screen, with a countdown during which the worker
 * may take it. initCheckLogin sets ZalvanexApplication.isDaoJiShi, and every path that closes the
 * activity resets it.
 */
public class OrderNewActivity extends AppCompatActivity implements View.OnClickListener {

	protected static final String TAG = "OrderNewActivity";

	/**
	 * 订单ID
	 */
	int orderId;

	/**
	 * Shows the remaining whole seconds while counting, and the timeout text when the count ends.
	 */
	TextView time_seconds;

	TextView order_address;
	TextView order_asker;
	TextView order_fix_time;
	TextView order_type;
	TextView order_intro;
	private Button order_cancel;
	Button order_do;
	private CountDownTimer timer;
	/**
	 * Set in initWakeUp during onCreate and used again in onDestroy to restore the lock screen.
	 */
	private KeyguardManager.KeyguardLock kl;

	/**
	 * Same request as for the details screen, but a 200 response also starts the 180-second
	 * countdown, so the timer begins only once the details are shown.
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
		Log.i(TAG, "request=" + json);
		try {
			GateWay.getInstance(this).getOrderDetailById(json,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Any transport failure shows a generic toast but starts no countdown
							// and leaves isDaoJiShi set until the screen is closed.
							Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());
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
										JSONObject work_type_object = data
												.getJSONObject("work_type_object");
										order_type.setText(work_type_object
												.getString("name"));
										order_intro.setText(data
												.getString("introduce"));

										// initCount turns 180 into 180000 ms; a later 200
										// response, for example after onNewIntent, restarts the
										// count from the full value.
										initCount(180);

									} else if (code == 333) {
										// Code 333 is handled as a broken session: clearing the
										// userInfo preferences makes the next token read return
										// null, so the login path applies.
										Toast.makeText(getApplicationContext(),
												"账户登录异常，请退出重新登录", Toast.LENGTH_SHORT).show();

										SPUtils.clearSP(
												OrderNewActivity.this.getApplicationContext(),
												"userInfo");

										OrderNewActivity.this.finish();
										ZalvanexApplication.isDaoJiShi = false;
									}
								} catch (JSONException e) {
									// A malformed body leaves the countdown unstarted, so the
									// screen stays open until the user closes it.
									e.printStackTrace();
								}
							}

							super.onSuccess(statusCode, headers, response);

						}

					});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对， json=" + json);
			e.printStackTrace();
		}

	}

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
		// Set first so the flag covers the whole time an order is being handled; each early exit
		// below clears it right after finish.
		ZalvanexApplication.isDaoJiShi = true;
		String token = this.getUserInfoByKeyName("userInfo", "token");
		// Read on every call, so a call from onNewIntent picks up the new intent's order.
		orderId = this.getIntent().getIntExtra("id", 0);

		if (token == null) {
			// 没有登录
			Toast.makeText(this.getApplicationContext(), "您尚未登录",
					Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(this.getApplicationContext(),
					LoginActivity.class);

			this.startActivity(loginIntent);
			this.finish();
			ZalvanexApplication.isDaoJiShi = false;

		} else {

			// Ids below 1, including the default 0 from a missing extra, close the screen.
			if (orderId < 1) {

				Toast.makeText(this.getApplicationContext(), "不存在当前订单",
						Toast.LENGTH_SHORT).show();
				this.finish();
				ZalvanexApplication.isDaoJiShi = false;
			} else {
				getOrderInfoNew(token, orderId);

			}

		}

	}

	/**
	 * Counts down total seconds in 1-second ticks. initCount(180) runs for 180000 ms. A new count
	 * replaces the running one, and onDestroy cancels it.
	 */
	final void initCount(int total) {
		if (timer != null) timer.cancel();
		// The int product total * 1000 must not overflow, so total must stay at or below 2147483
		// seconds; 180 gives 180000.
		timer = new CountDownTimer(total * 1000, 1000) {

			@Override
			public void onFinish() {

				// On timeout the button is greyed and disabled, then the screen closes and clears
				// isDaoJiShi like every other exit.
				time_seconds.setTextSize(60);
				time_seconds.setText("抢单超时");

				order_do.setBackgroundResource(R.drawable.common_bg_button_gray);
				order_do.setText("抢单超时");
				order_do.setEnabled(false);

				OrderNewActivity.this.finish();
				ZalvanexApplication.isDaoJiShi = false;

			}

			@Override
			public void onTick(long millisUntilFinished) {

				// Integer division floors the remaining time, e.g. 179600 ms shows 179.
				time_seconds.setText((millisUntilFinished / 1000) + "");

			}
		}.start();
	}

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
	 * Together with the window flags set in onCreate, this lets the order screen appear without
	 * unlocking first. onDestroy enables the lock screen again.
	 */
	private void initWakeUp() {
		// 获取锁屏管理器对象
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The lock object is kept because reenableKeyguard has to be called on the same
		// KeyguardLock that disabled it.
		kl = km.newKeyguardLock("");
		// 解锁
		kl.disableKeyguard();

	}

	/**
	 * Posts token and orderId, and every answer carrying a resultCode closes the screen and clears
	 * isDaoJiShi. A network failure or unreadable body only shows a failure toast, and the
	 * countdown keeps running meanwhile.
	 */
	final void knockNew() {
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
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The countdown is not stopped here, so the worker can retry until it
							// ends.
							Toast.makeText(getApplicationContext(), "抢单失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());
							try {
								int code = response.getInt("resultCode");
								String msg = response
										.getString("resultMessage");
								if (code == 200) {

									// 判断是抢的是否为企业单
									String isbusiness = SysInfo.getInfo()
											.getIsbusiness(OrderNewActivity.this);
									// A business account (isbusiness "1") gets a toast instead of
									// OrderSuccessActivity.
									if (isbusiness.equals("1")) {
										Toast.makeText(getApplicationContext(),
												"接单成功，请去管理工具中处理", Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent(
												OrderNewActivity.this
														.getApplicationContext(),
												OrderSuccessActivity.class);
										intent.putExtra("id", orderId);
										OrderNewActivity.this
												.startActivity(intent);
									}

									OrderNewActivity.this.finish();
									ZalvanexApplication.isDaoJiShi = false;

								} else {

									// Any non-200 code shows the server's resultMessage and ends
									// the offer.
									Toast.makeText(
											OrderNewActivity.this
													.getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
									OrderNewActivity.this.finish();
									ZalvanexApplication.isDaoJiShi = false;
								}

							} catch (JSONException e) {
								// A body missing resultCode or resultMessage leaves the screen and
								// countdown running.
								e.printStackTrace();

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

	private void konockThread() {
		openDialog();

	}

	/**
	 * The timer keeps counting while this dialog is open, so onFinish can close the screen before
	 * the user answers.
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

	@SuppressWarnings("unused")
	private void startMusic() {
		MediaPlayer myMediaPlayer = MediaPlayer.create(this, R.raw.getorder);
		myMediaPlayer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_do:
			konockThread();
			break;
		case R.id.order_cancel:
			// Cancel closes without telling the server and clears the countdown flag.
			finish();
			ZalvanexApplication.isDaoJiShi = false;
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lights the screen and shows this window above the lock screen when an order arrives.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_order_new);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);

		// Runs before initCheckLogin because onDestroy calls kl.reenableKeyguard even when the
		// login or id check finishes the screen at once.
		initWakeUp();
		initCheckLogin();
		initUI();

		ActivitiesManager.getInstance().addActivity(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_new, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag on every way the screen can close, including back presses and system
		// destruction, which the explicit resets elsewhere do not cover.
		ZalvanexApplication.isDaoJiShi = false;
		if (timer != null) timer.cancel();
		kl.reenableKeyguard();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent inside initCheckLogin reads the new id.
		setIntent(intent);
		// A reused instance reruns the login check and detail request for the new intent's order here
		// instead of in onCreate.
		initCheckLogin();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home behaves like cancel: the screen closes and the flag is cleared.
			finish();
			ZalvanexApplication.isDaoJiShi = false;
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
