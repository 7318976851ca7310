/*
 * Lets a worker change the login password after entering a code sent by SMS to the number already
 * stored in ParamUtils. That number is shown masked in a disabled field and sent to request a
 * code, and the code string returned with resultCode 200 is kept in smsCode. Submit compares the
 * typed code with that value on the device, checks the passwords in a fixed order, then posts the
 * old and new passwords with device and app details through GateWay. On a 200 reply it calls the
 * application's stopLoc, closes the home and user-center activities and finishes itself, so none
 * of those screens stay open.
 */
package com.zalvanex.worker;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.ParamUtils;
import com.zalvanex.worker.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brivaria.framework.activity.ActivitiesManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for showToast and for implementing View.OnClickListener, since initUI
 * passes this to setOnClickListener.
 */
public class SettingsChangePasswordActivity extends com.zalvanex.framework.b.BaseActivity {

	protected static final String TAG = "SettingsChangePassword";
	/**
	 * Holds the code from the last successful code request; it is cleared at the start of each new
	 * request, so an earlier code stops matching even if that request fails.
	 */
	String smsCode = "";
	TextView send_code;
	EditText et_mobile, et_sms_code;
	private EditText et_password, et_password_repeat, et_password_new;
	private Button btn_submit;

	/**
	 * 发送手机号码请求短信验证码
	 * 
	 */
	private void SMSCodeNew() {
		String mobile = ParamUtils.getMobile();
		JSONObject jObject = new JSONObject();

		if (!UserUtils.checkMobile(mobile)) {
			showToast("请输入正确的手机号码");
			return;
		}

		try {
			jObject.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		smsCode = "";
		final String json = jObject.toString();

		try {
			GateWay.getInstance(this).getWorkerChPwdCode(json, new JsonHttpResponseHandler() {

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Controls are re-enabled first, so any failure lets the user ask
							// again; the superclass handler runs only for failures that had a
							// status or a body.
							resetBtnStatus();
							if (statusCode == 0 && errorResponse == null) {
								Toast.makeText(SettingsChangePasswordActivity.this,
										"网络异常", Toast.LENGTH_SHORT).show();
							} else {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
							}
						};

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Non-JSON failure bodies go through the JSON overload with a null
							// body, so a missing response is handled in one place.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						};

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());

							if (et_sms_code != null) {
								try {
									int errorCode = response.getInt("resultCode");
									String resultMessage = response
											.getString("resultMessage");
									if (errorCode == 200) {
										// Here the data field itself is the code string, not an
										// object holding it.
										smsCode = response.getString("data");
									}
									showToast(resultMessage);
								} catch (JSONException e1) {
									// A missing resultCode, resultMessage or data lands here and
									// leaves smsCode empty, so Submit rejects any typed code until
									// a new request succeeds.
									e1.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"验证码获取异常", Toast.LENGTH_SHORT).show();
								}
								resetBtnStatus();
							}
							super.onSuccess(statusCode, headers, response);
						}

						public void onStart() {
							// Disables the code button while the request runs; resetBtnStatus
							// turns it back on from either callback.
							send_code.setEnabled(false);
							et_mobile.setEnabled(false);
							super.onStart();
						};
					});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对， json=" + json);
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order and only the first failure is shown; for example a correct code with a
	 * five-character old password stops at the old-password message. The new password has no
	 * length check of its own, but the repeat must be at least six characters and equal to it, so
	 * the new one is at least six too.
	 */
	private void Submit() {
		String mobile = ParamUtils.getMobile();
		String sms_code = et_sms_code.getText().toString();
		String password = et_password.getText().toString();
		String password_new = et_password_new.getText().toString();
		String password_repeat = et_password_repeat.getText().toString();

		if (!UserUtils.checkMobile(mobile)) {
			showToast("请填写正确手机号");
		} else if (TextUtils.isEmpty(sms_code) || !sms_code.equals(smsCode)) {
			showToast("请填写正确验证码");
		} else if (TextUtils.isEmpty(password) || password.length() <= 5) {
			showToast("请填写原始密码");
		} else if (TextUtils.isEmpty(password_new)) {
			showToast("请填写新密码");
		} else if (TextUtils.isEmpty(password_repeat)
				|| password_repeat.length() <= 5) {
			showToast("请重复填写新密码");
		} else if (!password_new.equals(password_repeat)) {
			showToast("两次输入的密码不匹配");
		} else {
			// password_repeat is passed as the new password, and the check above proves it equals
			// password_new.
			workerEditPassword(mobile, sms_code,password,password_repeat);
		}

	}

	private void initUI() {
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_sms_code = (EditText) findViewById(R.id.et_sms_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_repeat = (EditText) findViewById(R.id.et_password_repeat);
		et_password_new = (EditText) findViewById(R.id.et_password_new);
		send_code = (TextView) findViewById(R.id.tv_sms_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		send_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		et_mobile.setEnabled(false);

		// show the mobile number masked, or nothing if it is too short
		String mobileStr = ParamUtils.getMobile();
		String maskedStr = null;
		// Needs at least eight characters so the first three and last four don't overlap; for
		// example 12345678901 becomes 123****8901, while a shorter value leaves the field empty
		// through setText(null).
		if (!"".equals(mobileStr) && mobileStr.length() > 7) {
			maskedStr = mobileStr.substring(0, 3)
					+ "****"
					+ mobileStr.substring(mobileStr.length() - 4,
							mobileStr.length());
		}
		et_mobile.setText(maskedStr);
		
		et_sms_code.requestFocus();
	}

	/**
	 * Runs only after a successful password change; it calls the application's stopLoc when the
	 * application is available, then closes the home and user-center activities by class name
	 * through ActivitiesManager.
	 */
	final void logout() {
		ZalvanexApplication app = (ZalvanexApplication) getApplication();
		if (app != null)
			app.stopLoc();

		ActivitiesManager.getInstance().closeActivity(
				HomeWorkerActivity.class.getName());
		ActivitiesManager.getInstance().closeActivity(
				UserCenterActivity.class.getName());
	}

	/**
	 * Re-enables only the code button; the number field stays disabled because it only ever shows
	 * the masked stored number.
	 */
	final void resetBtnStatus() {
		send_code.setEnabled(true);
		et_mobile.setEnabled(false);
	}

	/**
	 * 
	 * 调用修改密码接口
	 * 
	 * @param mobile
	 * @param codeKey
	 * @param oldPassword
	 * @param newPassword
	 */
	private void workerEditPassword(String mobile,String codeKey,String oldPassword,String newPassword)
	{
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("mobile", mobile);
			jObject.put("old_password", oldPassword);
			jObject.put("new_password", newPassword);
			jObject.put("code_key",codeKey);
			// Platform is the OS name and model joined with no separator, and softversion is the
			// app version name followed directly by the version code.
			jObject.put("platform",DeviceUtils.osName()+DeviceUtils.osModel());
			jObject.put("platformversion",DeviceUtils.osVersion());
			jObject.put("softversion",DeviceUtils.appVersionName(this)+DeviceUtils.appVersionCode(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String json = jObject.toString();

		try {
			GateWay.getInstance(this).workerEditPassword(json, new JsonHttpResponseHandler() {

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							if (statusCode == 0 && errorResponse == null) {
								Toast.makeText(SettingsChangePasswordActivity.this,
										"网络异常", Toast.LENGTH_SHORT).show();
							}
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						};

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());
							try {
								int errorCode = response.getInt("resultCode");
								String resultMessage = response
										.getString("resultMessage");
								if (errorCode == 200) {
									// On resultCode 200 the signed-in screens close before this
									// one finishes; the toast still shows the server's message
									// afterwards.
									logout();
									finish();
								}
								showToast(resultMessage);
							} catch (JSONException e1) {
								e1.printStackTrace();
								showToast("密码修改失败，如果多次出现本情况，请和我们联系");
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		} catch (UnsupportedEncodingException e) {
			// the request body holds the passwords, so it is not logged
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			Submit();
			break;
		case R.id.tv_sms_code:
			SMSCodeNew();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_change_password);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 设置返回按钮
		
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);    
		
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the action bar shows only the home arrow.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听泛返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both the back item and the home arrow just finish the screen; the superclass result is
		// still returned.
		case R.id.action_back:
			finish();
			break;
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
