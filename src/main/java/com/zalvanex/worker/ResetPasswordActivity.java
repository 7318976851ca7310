/*
 * Resets a forgotten password in two requests through GateWay. tv_sms_code asks the server to send
 * a code to the entered mobile; submit then checks the form and sends the mobile, code, new
 * password and a platform string. Both steps check the mobile with UserUtils.checkMobile first, so
 * nothing is sent for a rejected number. The screen finishes only when the reset returns 200.
 */
package com.zalvanex.worker;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvanex.framework.b.BaseActivity;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：通过短信验证码重设密码
 */
public class ResetPasswordActivity extends BaseActivity {
	protected static final String TAG = "ResetPasswordActivity";
	private EditText et_mobile, et_sms_code, et_password, et_password_repeat;
	private TextView tv_sms_code;
	private Button btn_submit;

	private void initUI() {
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_sms_code = (EditText) findViewById(R.id.et_sms_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_repeat = (EditText) findViewById(R.id.et_password_repeat);
		tv_sms_code = (TextView) findViewById(R.id.tv_sms_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_sms_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * 请求短信验证码
	 */
	private void getSMSCode() {
		String mobile = et_mobile.getText().toString().trim();
		// The number is checked before any JSON is built or request started.
		if (!UserUtils.checkMobile(mobile)) {
			showToast("请输入正确的手机号码");
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			GateWay.getInstance(this).getWorkerResetPwdCode(jo.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					// The code button stays disabled from the start of the request until success
					// or failure enables it again, so taps cannot overlap requests.
					tv_sms_code.setEnabled(false);
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					tv_sms_code.setEnabled(true);
					showToast("网络异常");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.i(TAG, "response=" + response.toString());
					try {
						// The server's message is shown whatever the outcome; resultCode is not
						// read for this request.
						showToast(response.getString("resultMessage"));
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("验证码获取异常");
					}
					tv_sms_code.setEnabled(true);
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	private void submit() {
		String mobile = et_mobile.getText().toString().trim();
		String code = et_sms_code.getText().toString().trim();
		// Unlike the mobile and code, the passwords are not trimmed, so spaces count toward
		// checkPassword and must match in both fields.
		String password = et_password.getText().toString();
		String repeat = et_password_repeat.getText().toString();
		// Checks run in this order and only the first failing one is shown.
		if (!UserUtils.checkMobile(mobile)) {
			showToast("请填写正确手机号");
		} else if (TextUtils.isEmpty(code)) {
			showToast("请填写验证码");
		} else if (!UserUtils.checkPassword(password)) {
			showToast("新密码至少6位");
		} else if (!password.equals(repeat)) {
			showToast("两次输入的密码不匹配");
		} else {
			resetPassword(mobile, code, password);
		}
	}

	private void resetPassword(String mobile, String code, String password) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", mobile);
			// The SMS code is sent under the key "code_key".
			jo.put("code_key", code);
			jo.put("new_password", password);
			// Joins three DeviceUtils values with " & "; for example, name A, version B and model
			// C give "A & B & C".
			jo.put("platform", DeviceUtils.osName()
					+ " & " + DeviceUtils.osVersion()
					+ " & " + DeviceUtils.osModel());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			GateWay.getInstance(this).workerResetPassword(jo.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("网络异常");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						int resultCode = response.getInt("resultCode");
						showToast(response.getString("resultMessage"));
						// On any other result the screen stays open with its fields filled in, so
						// the user can correct and resubmit.
						if (resultCode == 200) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("密码重置失败，如果多次出现本情况，请和我们联系");
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (UnsupportedEncodingException e) {
			// the request body holds the password, so it is not logged
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sms_code:
			getSMSCode();
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		getSupportActionBar().setTitle("找回密码");
		initUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
