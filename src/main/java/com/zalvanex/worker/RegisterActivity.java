/*
 * Registers a new worker. It requests an SMS code for the entered mobile number, validates the
 * form and posts the account fields to the server. On a 200 result, the returned user data is
 * saved to the "userInfo" preferences and the app moves on to AddApplyInfoActivity. The saved
 * "token" sits under the same file name and key that PayActivity passes to SPUtils before allowing
 * a payment.
 */
package com.zalvanex.worker;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.zalvanex.worker.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;

public class RegisterActivity extends com.zalvanex.framework.b.BaseActivity {

	protected static final String TAG = "RegisterActivity";
	private EditText et_username;
	private EditText et_passowrd;
	private Button btn_submit;
	EditText et_mobile;
	private EditText et_sms_code;
	TextView tv_sms_code;
	private EditText et_password_repeat;


	private void initUI() {
		tv_sms_code = ((TextView) findViewById(R.id.tv_sms_code));
		et_username = (EditText) findViewById(R.id.et_username);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		
		et_sms_code = (EditText) findViewById(R.id.et_sms_code);
		
		et_passowrd = (EditText) findViewById(R.id.et_password);
		et_password_repeat = (EditText) findViewById(R.id.et_password_repeat);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// The SMS text view acts as a button, and both views route to onClick.
		tv_sms_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

	}

	/**
	 * Spaces are stripped from the username before its length is counted, so "ab cd" counts as 4
	 * characters and passes. Checks run in order: mismatched passwords, a username under 4
	 * characters, then either a mobile number rejected by UserUtils.checkMobile or a password
	 * under 6 characters. Both of the last two fall to the generic form error. The code sent is
	 * the text the user typed.
	 */
	private void register() {
		String username = et_username.getText().toString();	
		username = username.replaceAll(" ", "");
		String mobile = et_mobile.getText().toString();
		String codeKey = et_sms_code.getText().toString();
		String password = et_passowrd.getText().toString();
		String repwd = et_password_repeat.getText().toString();
		String reg_id = DeviceUtils.getRegistrationId(getBaseContext());
		if(!repwd.equals(password)){
			Toast.makeText(getApplicationContext(), "两次输入的密码不匹配", Toast.LENGTH_SHORT).show();
		}
		else if(username.length()<4){
			Toast.makeText(getApplicationContext(), "登录账号名:请输入4位以上字母或数字", Toast.LENGTH_SHORT).show();
		}
		else if(UserUtils.checkMobile(mobile) && password.length()>5){
			registerValue(username,mobile,codeKey,password,reg_id);
		}
		else{
			Toast.makeText(this, "表单填写错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_sms_code:
			getSMSCodeNew();
			break;
		case R.id.btn_submit:
			
			register();
			break;
		default:
			break;
		}
	}
	/**
	 * Set to the server's code_key when a code request returns 200.
	 */
	String code = null;
	/**
	 * Rejects the number before any network call if checkMobile fails. onStart disables the SMS
	 * button and the mobile field while the request runs, so the number can't change and the code
	 * can't be requested again. Both the success and failure paths turn them back on.
	 */
	private void getSMSCodeNew(){
		String mobile = et_mobile.getText().toString(); 
		JSONObject jo =new JSONObject();
		if(!UserUtils.checkMobile(mobile)){
			Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			jo.put("mobile", mobile);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String json = jo.toString();
		try {
			 
			
			GateWay.getInstance(this).getWorkerRegCode(json,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							tv_sms_code.setEnabled(true);
							et_mobile.setEnabled(true);
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

						// Failures with a plain-text body are routed to the JSON overload with a
						// null response, so the controls are re-enabled there too.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						@Override
						public void onStart() {
							 
							 tv_sms_code.setEnabled(false);
							  et_mobile.setEnabled(false);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());

							try {
								int resultCode = response.getInt("resultCode");
								
								if(resultCode==200){
									 
									JSONObject data = response.getJSONObject("data");
									code = data.getString("code_key");
								}
								// The server's resultMessage is shown whether or not the result
								// was 200.
								Toast.makeText(getApplicationContext(), 
										response.getString("resultMessage"),Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
								 
								Toast.makeText(getApplicationContext(), "验证码获取异常",Toast.LENGTH_SHORT).show();
							}
							tv_sms_code.setEnabled(true);
							 et_mobile.setEnabled(true);
							super.onSuccess(statusCode, headers, response);
						}

					});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对， json=" + json);
			e.printStackTrace();
		}
	}
	 /**
	  * Sends the form together with a platform string made of the OS name, version and model
	  * joined by " & ", plus the device's registration id.
	  */
	 private void registerValue(String username,String mobile,String codeKey,String password,String reg_id){
		 
		 
		 JSONObject jo =new JSONObject();
			try {
				jo.put("username", username);
				jo.put("mobile", mobile);
				jo.put("password", password);
				jo.put("codeKey", codeKey);
				jo.put("platform",  DeviceUtils.osName()
							+ " & "   + DeviceUtils.osVersion()
							+ " & "   + DeviceUtils.osModel());
				jo.put("reg_id", reg_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jo.toString();
			try {

				GateWay.getInstance(this).workerRegister(json,
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, JSONObject errorResponse) {

								Toast.makeText(getApplicationContext(), "注册失败，如果多次出现本情况，请和我们联系",Toast.LENGTH_SHORT).show();
								super.onFailure(statusCode, headers, throwable,
										errorResponse);

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								Log.i(TAG, "register response received");

								try {
									int resultCode = response.getInt("resultCode");
									// Only a 200 result saves the user and moves on to
									// AddApplyInfoActivity. resultMessage is shown in every case,
									// and a response missing a field shows the generic failure
									// toast instead.
									if(resultCode==200){
										 
										JSONObject data = response.getJSONObject("data");
										saveDataToSharedPreferences(data);
										
										startActivity(new Intent(getApplicationContext(),AddApplyInfoActivity.class));
										finish();
									}
									
									Toast.makeText(getApplicationContext(), 
											response.getString("resultMessage"),Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								
									Toast.makeText(getApplicationContext(), "注册失败，如果多次出现本情况，请和我们联系",Toast.LENGTH_SHORT).show();
								}
								
								super.onSuccess(statusCode, headers, response);
							}

						});
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "传递的JSon格式不对");
				e.printStackTrace();
			}
		 
	 }

	// 保存数据到安卓本地
		final void saveDataToSharedPreferences(JSONObject data) {

			Log.i("DebugInfo", "Save to SharedPreferences");
			// Every field goes into one editor and is committed only at the end. If any key is
			// missing from data, for example "address", the exception skips the commit and none of
			// the values are written.
			SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			try {
				editor.putInt("id", data.getInt("id"));
				editor.putString("username", data.getString("username"));
				editor.putString("mobile", data.getString("mobile"));
				editor.putInt("gender", data.getInt("gender"));
				editor.putInt("work_type_id", data.getInt("work_type_id"));
				editor.putString("create_time", data.getString("create_time"));
				editor.putString("token", data.getString("token"));
				editor.putString("name", data.getString("name"));
				editor.putInt("status", data.getInt("status"));
				editor.putString("address", data.getString("address"));
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);

		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_register, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both Up and the menu's action_back close the screen without setting a result.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		case R.id.action_back:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
