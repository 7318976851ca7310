/*
 * Logs a worker in. submit trims and checks the mobile and password fields, then checkLoginNew
 * sends them, with the device registration id and platform, through GateWay while both buttons are
 * disabled. The response's resultCode decides what happens next: 200 saves the profile and opens
 * the home screen, 230 and 231 save it and stay here, 232 saves it and opens the application-info
 * screen, and any other code only shows the server message. saveDataToSharedPreferences writes the
 * profile into the private userInfo preferences and three flags into SysInfo. Pressing back twice
 * within two seconds closes the screen.
 */
package com.zalvanex.worker;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvanex.framework.b.BaseActivity;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.SysInfo;
import com.zalvanex.worker.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brivaria.framework.activity.ActivitiesManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 Activity
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	/**
	 * Contact number appended to the error toasts for codes 231 and 232 and for an unreadable
	 * reply.
	 */
	private static final String CONTENT_KEFU = "4000000000";
	/**
	 * Time in milliseconds of the last back press that did not exit; starting at 0 makes the first
	 * press show the prompt.
	 */
	private long lastBackTime;
	private EditText et_mobile, et_password;
	/**
	 * Set by submit only when validation fails and shown right after.
	 */
	private String errorInfo;

	/**
	 * Made unclickable while a login request is pending and made clickable again on every response
	 * path and on the encoding error path.
	 */
	Button btn_login, btn_register;

	/**
	 * 发送登录请求
	 * 
	 * @param body_mobile
	 * @param body_password
	 * @param reg_id
	 */
	private void checkLoginNew(String body_mobile, String body_password,
							   String reg_id) {
		// 根据参数返回json
		JSONObject jsonObject = new JSONObject();
		// If put throws, the trace is printed and the request is still sent with the fields added
		// before the failure.
		try {
			jsonObject.put("username", body_mobile);
			jsonObject.put("password", body_password);
			jsonObject.put("reg_id", reg_id);
			jsonObject.put("platform", "android");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		String request_JsonObject = jsonObject.toString();
		Log.i(TAG, "request username=" + body_mobile);
		// Disabled before the call so a second tap cannot start a parallel login while one is
		// pending.
		btn_login.setClickable(false);
		btn_register.setClickable(false);
		showLoading("正在验证您的用户信息");
		try {
			// If building the request throws UnsupportedEncodingException, no callback runs and
			// the catch below restores the buttons.
			GateWay.getInstance(this).checkLogin(request_JsonObject, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode,
									Header[] headers,
									Throwable throwable, JSONObject errorResponse) {
					// Any JSON failure, whatever its status code, clears the loading view,
					// restores the buttons and shows a generic retry toast.
					dismissLoading();
					btn_login.setClickable(true);
					btn_register.setClickable(true);
					Toast.makeText(getApplicationContext(), "登录失败，请重试。",
							Toast.LENGTH_SHORT).show();
					dismissLoading();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String responseString, Throwable throwable) {
					// Text-body failures are passed to the JSON overload above with a null body,
					// so both kinds of failure reset the screen the same way.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					Log.i(TAG,"response received");
					btn_login.setClickable(true);
					btn_register.setClickable(true);
					Log.i("DebugInfo","服务器上没有数据");
					// A null response only dismisses the loading view, with no toast and no
					// navigation.
					if (response != null) {
						try {
							String resultCode,resultMessage;
							// Both keys are required; if either is missing, JSONException jumps to
							// the catch, which shows the server-error toast.
							resultCode = response.getString("resultCode");
							resultMessage = response.getString("resultMessage");

							Log.i("DebugInfo",resultCode);
							JSONObject data;
							Intent intent;
							// The match is on text, so the code must arrive as exactly "200",
							// "230", "231" or "232" for a case other than default to run.
							switch (resultCode){
								case "200":
									// 如果登陆成功
									data = response.getJSONObject("data");
									// Saving comes before finish(). If data lacks a key, the
									// method throws and the rest of this case is skipped, so the
									// activity stays open and shows the server-error toast.
									saveDataToSharedPreferences(data,200);
									// finish() does not stop this callback; the following
									// startActivity and toast still run.
									finish();
									intent = new Intent(getApplicationContext(),
											HomeWorkerActivity.class);
									startActivity(intent);
									showToast(resultMessage);
									break;
								case "230":
									data = response.getJSONObject("data");
									saveDataToSharedPreferences(data,230);// 保存用户信息到SharedPreferences
									showToast(resultMessage);
									break;
								case "231":
									data = response.getJSONObject("data");
									saveDataToSharedPreferences(data,231);// 保存用户信息到SharedPreferences
									showToast(resultMessage+"\r\n请联系客服:"+CONTENT_KEFU);
									break;
								case "232":
									// 未提交
									data = response.getJSONObject("data");
									// Integer.valueOf gives 232 here, which selects the branch of
									// saveDataToSharedPreferences that updates SysInfo before
									// commit.
									saveDataToSharedPreferences(data,Integer.valueOf(resultCode));// 保存用户信息到SharedPreferences
									intent = new Intent(getApplicationContext(),
											AddApplyInfoActivity.class);
									startActivity(intent);
									showToast(resultMessage+"\r\n请联系客服:"+CONTENT_KEFU);
									break;
								default:
									// 登陆失败
									showToast(resultMessage);
									break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showToast("服务器异常" + "\r\n请联系客服:"+CONTENT_KEFU);
						}
						// Reached after a handled code and after a JSON error, so the loading view
						// closes in both cases.
						dismissLoading();
					} else {
						dismissLoading();
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (UnsupportedEncodingException e) {
			// The request never started, so no callback will restore the buttons; it is done here
			// instead.
			btn_login.setClickable(true);
			btn_register.setClickable(true);
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}

	}

	/**
	 * Must run after setContentView so the lookups find the inflated views; this activity handles
	 * clicks on both buttons in onClick.
	 */
	private void initUI() {
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * Stores the login data's profile fields in the private userInfo preferences file, whose token
	 * OrderDetailsEdActivity later reads. The result argument only chooses between the 232 branch
	 * and the one for every other value.
	 */
	final void saveDataToSharedPreferences(JSONObject data, int result) throws JSONException {
		Log.i("DebugInfo", "Save to SharedPreferences"+result);
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Both branches write the same keys. With 232, SysInfo is updated before commit; otherwise
		// commit comes first and the SysInfo values are logged after. A missing key read before
		// commit() throws JSONException, so none of the editor's values are saved, and the
		// exception goes on to the caller, which reports a server error instead of moving on.
		switch (result){
			case 232:
				try {
					editor.putInt("id", data.getInt("id"));
					editor.putString("username", data.getString("username"));
					editor.putString("mobile",data.getString("mobile"));
					editor.putInt("gender",data.getInt("gender"));
					editor.putString("birthday",data.getString("birthday"));
					editor.putInt("work_type_id",data.getInt("work_type_id"));
					editor.putInt("account_status",data.getInt("account_status"));
					editor.putString("create_time",data.getString("create_time"));
					editor.putString("token",data.getString("token"));
					editor.putString("name", data.getString("name"));
					editor.putInt("status", data.getInt("status"));

					// In this branch SysInfo is written before realname and invitCode are read, so
					// if either of those is missing the SysInfo values are already set while
					// nothing in the editor is committed.
					SysInfo.getInfo().setIsbusiness(this,data.getString("is_business"));
					SysInfo.getInfo().setfather_worker_id(this,data.getString("father_worker_id"));
					SysInfo.getInfo().setWorker_can_auction(this,data.getString("worker_can_auction"));

					editor.putString("realname",data.getString("realname"));
					editor.putString("invitCode",data.getString("invitCode"));
					// commit() writes to storage synchronously before returning.
					editor.commit(); // 提交修改
				} catch (JSONException e) {
					e.printStackTrace();
					throw e;
				}
				break;
			default:
				try {
					editor.putInt("id", data.getInt("id"));
					editor.putString("username", data.getString("username"));
					editor.putString("mobile",data.getString("mobile"));
					editor.putInt("gender",data.getInt("gender"));
					editor.putString("birthday",data.getString("birthday"));
					editor.putInt("work_type_id",data.getInt("work_type_id"));
					editor.putInt("account_status",data.getInt("account_status"));
					editor.putString("create_time",data.getString("create_time"));
					editor.putString("token",data.getString("token"));
					editor.putString("name", data.getString("name"));
					editor.putInt("status", data.getInt("status"));
					editor.putString("realname",data.getString("realname"));
					editor.putString("invitCode",data.getString("invitCode"));
					// Here the editor is committed before the SysInfo keys are read, so a missing
					// is_business, father_worker_id or worker_can_auction leaves the preferences
					// saved but still throws to the caller.
					editor.commit(); // 提交修改

					SysInfo.getInfo().setIsbusiness(this,data.getString("is_business"));
					SysInfo.getInfo().setfather_worker_id(this,data.getString("father_worker_id"));
					SysInfo.getInfo().setWorker_can_auction(this,data.getString("worker_can_auction"));
					// Reads back the three values just set and logs them.
					Log.e("is_business",SysInfo.getInfo().getIsbusiness(this));
					Log.e("father_worker_id",SysInfo.getInfo().getFather_worker_id(this));
					Log.e("worker_can_auction",SysInfo.getInfo().getWorker_can_auction(this));
				} catch (JSONException e) {
					e.printStackTrace();
					throw e;
				}
				break;
		}

	}


	/**
	 * Trimming means spaces around either field are never sent.
	 */
	private void submit() {
		// validate
		String mobile = et_mobile.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// Sent to the server as reg_id in the login body.
		String reg_id = DeviceUtils.getRegistrationId(getBaseContext());
		Log.d("tester", reg_id);
		UserUtils.checkPassword(password);
		// Checks run in order. A mobile of "123" (3 characters) gives the username error even if
		// the password is also bad. Only when both checks pass is the request sent, and the return
		// then skips the toast.
		if (mobile.length() < 4) {
			errorInfo = "用户名错误";
		} else if (!UserUtils.checkPassword(password)) {
			errorInfo = "密码错误";
		} else {
			checkLoginNew(mobile, password, reg_id);
			return;
		}
		showToast(errorInfo);

	}

	@Override
	public void onBackPressed() {

		// A press at 10000 ms after one at 8500 ms (1500 ms apart) finishes the activity; a press
		// at 11000 ms (2500 ms apart) only restarts the window.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastBackTime) < 2 * 1000) {
			finish();
		} else {
			lastBackTime = currentTime;
			showToast("再按一次退出程序");
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the two buttons wired in initUI; clicks on any other view do nothing.
		switch (v.getId()) {
		case R.id.btn_login:
			submit();
			break;
		case R.id.btn_register:
			register();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Shows the custom abs_action_bar layout in the action bar; initUI then wires the buttons.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_action_bar);
		getSupportActionBar().setTitle("登录");
		initUI();
		ActivitiesManager.getInstance().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Both handled items still reach the superclass call, and its result is returned.
		case android.R.id.home:
			finish();
			break;
		case R.id.action_forget_password:
			intent = new Intent(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
