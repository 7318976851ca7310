/*
 * Holds the user-centre menu, where each row opens another screen, dials a help number, logs out,
 * or fetches the worker's QR-code URL. The QR path reads token and id from the userInfo
 * preferences and posts them. On success it hands the returned URL to ViewPagerActivity under the
 * "big_img" extra. Back is caught for a double-press exit, using a static flag that a delayed
 * Handler message resets. Logout and exit both close other screens by class name through
 * ActivitiesManager, with which this screen registers itself in onCreate.
 */
package com.zalvanex.worker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brivaria.framework.activity.ActivitiesManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends AppCompatActivity implements View.OnClickListener {

	protected static final String TAG = "UserCenter";

	private TextView tv_see_profile;
	private TextView tv_change_mobile;
	private TextView tv_change_password;
	private TextView tv_logout;
	private TextView tv_help;
	private TextView tv_weixin;
	private TextView tv_add_apply_info;
	private TextView tv_version;

	/**
	 * The flag is static, so every instance of this screen shares it; it is true only during the
	 * 2000 ms window after a first back press.
	 */
	static boolean isExit = false;

	/**
	 * Any message clears the flag; the only message sent is the delayed empty one from exit.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	/**
	 * Two back presses within 2000 ms quit the app. Presses at 0 ms and 1500 ms exit; presses at 0
	 * ms and 2500 ms show the toast twice, because the handler clears the flag in between.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// 关闭登录页并退出程序
			ActivitiesManager.getInstance().closeActivity(LoginActivity.class.getName());
			finish();
			System.exit(0);
		}
	}

	/**
	 * Set by the QR request and read by showImageView. It is cleared at the start of every
	 * request, so an earlier URL never outlives a new request.
	 */
	String workerUrl;
	/**
	 * 获取工人二维码信息
	 */
	private void getWorker2DbNew(String token, String worker) {
		workerUrl = "";
		JSONObject json = new JSONObject();
		try {
			json.put("token", token);
			// worker_id is sent as a string, converted by getWorker2DbThread from the stored int
			// id.
			json.put("worker_id", worker);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		final String jsonStr = json.toString();
		// 传递给服务器端
		try {
			GateWay.getInstance(this).getWorker2DBCUrl(jsonStr,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// As in the profile screen, only a failure with no HTTP response
							// (status 0, no body) shows the network toast.
							if (statusCode == 0 && errorResponse == null) {
								Toast.makeText(UserCenterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							}
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());
							try {
								int resultCode = response.getInt("resultCode");
								String resultMessage = response
										.getString("resultMessage");
								if (resultCode == 200) {
									// 二维码地址的json对象
									JSONObject jo = response
											.getJSONObject("data");
									// showImageView is called only after the URL is stored,
									// because it reads the field rather than taking an argument.
									workerUrl = jo.getString("url");
									showImageView();
								} else {
									// 333 shows the server message and returns to login; any other
									// non-200 code only shows the message.
									if (resultCode == 333) {
										Toast.makeText(
												getApplicationContext(),
												resultMessage, Toast.LENGTH_SHORT).show();
										// 其他地方登录，跳转到登录页面
										startActivity( new Intent(UserCenterActivity.this, LoginActivity.class) );
										finish();
									}else {
										Toast.makeText(
												getApplicationContext(),
												resultMessage, Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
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
	 * 获取工人二维码，跟服务器交互
	 */
	private void getWorker2DbThread() {
		// 从SharePreferences获得TOKEN
		String token = SPUtils.getString(getApplicationContext(), "userInfo", "token");
		// 从SharePreferencesSP获得ID
		String id = String.valueOf(SPUtils.getInt(getApplicationContext(), "userInfo", "id"));
		getWorker2DbNew(token, id);
	}

	private void initUI() {
		tv_see_profile = (TextView) findViewById(R.id.see_profile);
		tv_change_mobile = (TextView) findViewById(R.id.change_mobile);
		tv_change_password = (TextView) findViewById(R.id.change_password);
		tv_logout = (TextView) findViewById(R.id.logout);
		tv_help = (TextView) findViewById(R.id.help);
		tv_version = (TextView) findViewById(R.id.version);
		tv_weixin = (TextView) findViewById(R.id.weixin_service);
		tv_see_profile.setOnClickListener(this);
		tv_change_mobile.setOnClickListener(this);
		tv_change_password.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
	}

	private void initView() {
		// The version label wraps the app's version name from DeviceUtils in the fixed prefix
		// text.
		tv_version.setText("快修师傅端(" + DeviceUtils.appVersionName(this) + ")");
	}

	private void logout() {
		// The userInfo preferences are cleared before LoginActivity opens.
		SPUtils.clearSP(getApplicationContext(), "userInfo");
		startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));
		finish();
		// 关闭定位器
		ZalvanexApplication application = (ZalvanexApplication)getApplication();
		if (application != null) {
			application.stopLoc();
		}
		// 关闭首页
		ActivitiesManager.getInstance().closeActivity(HomeWorkerActivity.class.getName());
		ActivitiesManager.getInstance().closeActivity(OrderNewActivity.class.getName());
	}

	// 显示查看二维码的Activity
	final void showImageView() {
		// 只显示大图
		Intent it = new Intent(UserCenterActivity.this, ViewPagerActivity.class);
		Bundle bundle = new Bundle();
		// ViewPagerActivity reads this same key, so the two names must stay in step.
		bundle.putString("big_img", workerUrl);
		it.putExtras(bundle);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.see_profile:
			startActivity(new Intent(this, SettingsSeeMyProfileActivity.class));
			break;
		case R.id.change_mobile:
			startActivity(new Intent(this, SettingsChangeMobileActivity.class));
			break;
		case R.id.change_password:
			startActivity(new Intent(this, SettingsChangePasswordActivity.class));
			break;
		case R.id.logout:
			logout();
			break;
		case R.id.help:
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		case R.id.weixin_service:
			// Nothing opens here directly; the QR screen appears only once the request succeeds.
			getWorker2DbThread();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		
		initUI();
		initView();
		// Registers with ActivitiesManager so that closeActivity calls can find this screen by its
		// class name.
		ActivitiesManager.getInstance().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_user_center, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back always goes to exit and the method then returns false; only other keys reach the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up and the home menu item behave alike: this screen finishes and
	            // HomeWorkerActivity is started.
	            finish();
				startActivity(new Intent(UserCenterActivity.this, HomeWorkerActivity.class));
	            break;
	        case R.id.menu_to_home:
				finish();
				startActivity(new Intent(UserCenterActivity.this, HomeWorkerActivity.class));
	            break;
	    }

		return super.onOptionsItemSelected(item);
	}
}
