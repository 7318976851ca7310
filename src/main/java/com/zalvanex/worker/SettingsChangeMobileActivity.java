/*
 * Lets a signed-in worker change the account's mobile number in two network steps, both sent as
 * JSON through GateWay with JsonHttpResponseHandler callbacks. Tapping the code label reads the
 * typed number, requests an SMS code for it and keeps the returned codeKey in a field. Tapping
 * submit checks the form and posts the stored token, new number, password, code and a platform
 * string. While the code request runs, the label and number field are disabled, and both the
 * failure and success callbacks re-enable them, so the number can't be edited mid-request. A
 * resultCode of 200 in the reply body is the only success signal, and for the update it closes the
 * screen.
 */
package com.zalvanex.worker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsChangeMobileActivity extends AppCompatActivity implements
		View.OnClickListener {

	protected static final String TAG = "SettingsChangeMobile";
	EditText et_mobile;
	private EditText et_passowrd;
	private EditText et_sms_code;
	TextView tv_sms_code;
	private Button btn_submit;

	// sms_code_key
	String code = null;
	
	/**
	 * Validates the typed number before building any request, so an invalid number only shows a
	 * toast and leaves the controls enabled.
	 */
	private void getSMSCodeNew() {
		String mobile = et_mobile.getText().toString();
		JSONObject jObject = new JSONObject();

		if (!UserUtils.checkMobile(mobile)) {
			Toast.makeText(SettingsChangeMobileActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		try {
			jObject.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		final String json = jObject.toString();

		try {
			// The request is asynchronous: onStart runs when it begins, and exactly one of the
			// callbacks below runs when it completes.
			GateWay.getInstance(this).getWorkerChMobileCode(json,
					new JsonHttpResponseHandler() {

						public void onStart() {
							tv_sms_code.setEnabled(false);
							et_mobile.setEnabled(false);
							super.onStart();
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// A status of 0 with no body means no HTTP response arrived, so only
							// that case gets the network toast; replies with an error status just
							// re-enable the controls.
							if (statusCode == 0 && errorResponse == null)
								Toast.makeText(SettingsChangeMobileActivity.this,
										"网络异常", Toast.LENGTH_SHORT).show();
							tv_sms_code.setEnabled(true);
							et_mobile.setEnabled(true);

							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Non-JSON failure bodies are routed to the JSON overload with a null
							// body, so re-enabling and the network toast live in one place.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							Log.i(TAG, "response=" + response.toString());

							if (tv_sms_code != null) {
								try {
									int errorCode = response.getInt("resultCode");
									// Only resultCode 200 stores codeKey; any other code keeps the
									// previous key but still shows the server's resultMessage.
									if( errorCode == 200 )
										code = response.getJSONObject("data").getString("codeKey"); 
									Toast.makeText(getApplicationContext(),
											response.getString("resultMessage"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e1) {
									// A missing resultCode, data.codeKey or resultMessage ends up
									// here; if only resultMessage was missing, code has already
									// been updated.
									e1.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"验证码获取异常", Toast.LENGTH_SHORT).show();
								}
								tv_sms_code.setEnabled(true);
								et_mobile.setEnabled(true);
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
	 * Must run after setContentView because it looks views up in the inflated layout; both
	 * clickable views are routed to onClick.
	 */
	private void initUI() {

		tv_sms_code = (TextView) findViewById(R.id.tv_sms_code);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_sms_code = (EditText) findViewById(R.id.et_sms_code);
		et_passowrd = (EditText) findViewById(R.id.et_password);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_sms_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * 
	 * 修改手机号码
	 */
	private void submit() {
		// Only the number format and a password of at least six characters (length above 5) are
		// checked; for example a five-character password shows a toast and no request is sent.
		String mobile = et_mobile.getText().toString();
		String sms_code = et_sms_code.getText().toString();
		String password = et_passowrd.getText().toString();

		if (!UserUtils.checkMobile(mobile) || password.length() <= 5
				) {
			Toast.makeText(this, "表单填写错误", Toast.LENGTH_SHORT).show();
			return;
		}

		workerUpdateMobile(mobile,sms_code,password);
	}

	/**
	 * 修改手机号码接口网络请求
	 *
	 * {mobile}	String	新手机号
	 * {code_key}	String	短信验证码标识
	 * {password}	String	登录密码
	 * 
	 * @param mobile
	 * @param codeKey
	 * @param password
	 */
	private void workerUpdateMobile(String mobile,String codeKey,String password) {
		// A JSONException while filling is only printed, so the request still goes out with
		// whichever keys were put before it.
		JSONObject jObject = new JSONObject();
		try {
			// The token is read from the stored "userInfo" values under the key "token".
			jObject.put("token", SPUtils.getString(getApplicationContext(),
					"userInfo", "token"));
			jObject.put("mobile", mobile);
			jObject.put("password", password);
			jObject.put("code_key", codeKey);
			// Joins the OS name, OS version and model from DeviceUtils with " & " between them.
			jObject.put("platform", DeviceUtils.osName() + " & "
					+ DeviceUtils.osVersion() + " & " + DeviceUtils.osModel());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String json = jObject.toString();

		try {
			GateWay.getInstance(this).workerUpdateMobile(json,
					new JsonHttpResponseHandler() {
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							if (statusCode == 0 && errorResponse == null)
								Toast.makeText(SettingsChangeMobileActivity.this,
										"网络异常", Toast.LENGTH_SHORT).show();

							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							Log.i(TAG, "response=" + response.toString());
							try {
								int errorCode = response.getInt("resultCode");
								// The screen closes only on resultCode 200; the toast after it
								// uses the application context, so it still appears while the
								// activity finishes.
								if(errorCode == 200){
									finish();
								}
								Toast.makeText(getApplicationContext(),
										response.getString("resultMessage"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e1) {
								e1.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"手机修改失败，如果多次出现本情况，请和我们联系", Toast.LENGTH_SHORT).show();
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		} catch (UnsupportedEncodingException e) {
			// the request body holds the token and password, so it is not logged
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.tv_sms_code:
			getSMSCodeNew();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_change_mobile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 设置返回按钮
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings_change_mobile, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听泛返回键
		// Only the first back event finishes the screen and is consumed; auto-repeated back events
		// fall through to the default handling.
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
		// Home finishes the screen, and the superclass result is still returned for every item.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
