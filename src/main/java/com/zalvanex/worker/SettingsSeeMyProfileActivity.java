/*
 * Shows the signed-in worker's profile, read-only. onCreate sets up the shared ImageLoader, binds
 * the views, then sends one request carrying the stored token. Everything the screen shows is
 * filled in by the success callback from the response's data object. A resultCode of 200 fills the
 * text fields, avatar, city row and two image grids; 333 sends the user to LoginActivity; any
 * other code only shows a toast. The response's city_code is also stored through SysInfo, outside
 * this screen's views.
 */
package com.zalvanex.worker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvanex.worker.adapters.NineGridViewAdapter;
import com.zalvanex.worker.classes.NineGridImgItem;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.SysInfo;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSeeMyProfileActivity extends AppCompatActivity {
	protected static final String TAG = "SettingsSeeMyProfile";

	TextView tv_gender;
	TextView tv_birth;
	TextView tv_name;
	TextView tv_address;
	TextView tv_idcard;
	ImageView iv_avatar;
	GridView gv_idc;
	TextView tv_worker_type;
	TextView tv_worker_city;
	LinearLayout linear_city;
	/**
	 * Holds the certificate thumbnails, while gv_idc holds those of the ID card; both grids are
	 * filled only on a 200 response.
	 */
	private GridView gv_cert;

	/**
	 * 向服务器请求工人基本信息
	 */
	private void initInfoThread() {
		// The request body is a one-key JSON object with the token from the userInfo preferences.
		// If building it fails, no request is sent and the screen keeps its empty views.
		JSONObject json = new JSONObject();
		try {
			json.put("token", SPUtils.getString(getApplicationContext(),
					"userInfo", "token"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		final String jsonStr = json.toString();
		// 传递信息给服务器端
		try {
			// The call returns at once and the handler methods below run later, when the response
			// or failure arrives, so the views are still empty when onCreate returns.
			GateWay.getInstance(this).getWorkerInfo(jsonStr,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// A status of 0 with no error body means no HTTP response was
							// received, so only that case shows the network-error toast. A server
							// error that has a status code goes silently to the default handling.
							if (statusCode == 0 && errorResponse == null) {
								Toast.makeText(SettingsSeeMyProfileActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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
								// Every lookup in this branch uses the throwing getters of
								// org.json, so a missing key stops the rest of the branch at that
								// point; the catch below only logs it. Views set before that point
								// keep their new text. For example, a response without
								// image_object sets no text view at all, because that key is read
								// before the first setText.
								if (resultCode == 200) {
									// 获得基本信息的json对象
									JSONObject baseInfoJo = response
											.getJSONObject("data").getJSONObject(
													"base_info");
									// 记录城市code下来
									SysInfo.getInfo().setCityID(
											getApplicationContext(),
											baseInfoJo.getString("city_code"));
									String workerTypeStr = response
											.getJSONObject("data").getString(
													"worker_type_string");
									// 获得工程师名称
									JSONObject applyInfoJo = response
											.getJSONObject("data").getJSONObject(
													"apply_info");
									// 获得图片相关信息的json对象
									JSONObject imageObject = response
											.getJSONObject("data").getJSONObject(
													"image_object");
									// 获取头像图片地址
									String img_small = imageObject
											.getJSONObject("avatar").getString(
													"img_small");
									// idCard图片
									JSONArray id_list_array = imageObject
											.getJSONArray("id_list");
									// 证书
									JSONArray cert_list_array = imageObject
											.getJSONArray("cert_list");
									
									// Only a gender of 1 gives the first label; any other number,
									// 0 or 2 alike, gives the second.
									if (baseInfoJo.getInt("gender") == 1) {
										tv_gender.setText("男");
									} else {
										tv_gender.setText("女");
									}
									tv_birth.setText(baseInfoJo.getString("birthday"));
									tv_address.setText(baseInfoJo.getString("address"));
									tv_idcard.setText(baseInfoJo.getString("idcard"));
									
									// 显示工程师名称（真实姓名）
									if ( applyInfoJo != null ) {
										tv_name.setText(applyInfoJo
												.getString("real_name"));
									}
									// 显示工程师类别
									if ( workerTypeStr != null ) {
										tv_worker_type.setText(workerTypeStr);
									}
									if (img_small != null) {
										ImageLoader.getInstance().displayImage(
												img_small, iv_avatar);
									}
									
									// 显示所属城市
									String city = baseInfoJo.getString("city_name");
									// linear_city starts hidden by initUI, so the city row appears
									// only after a city name has been read here.
									if ( city != null ) {
										tv_worker_city.setText(city);
										linear_city.setVisibility(View.VISIBLE);
									}
									
									// 显示GridView
									ArrayList<NineGridImgItem> fileList = new ArrayList<NineGridImgItem>();
									if (id_list_array != null) {
										for (int i = 0; i < id_list_array.length(); i++) {
											// 向列表中加入数据
											fileList.add(new NineGridImgItem(
													id_list_array.getJSONObject(
															i).getInt("id"),
													id_list_array.getJSONObject(
															i).getInt("type"),
													id_list_array.getJSONObject(
															i).getString(
															"img_small"),
													id_list_array.getJSONObject(
															i).getString(
															"img_big"),
													id_list_array.getJSONObject(
															i).getInt("user_id"),
													id_list_array.getJSONObject(
															i)
															.getInt("worker_id"),
													id_list_array.getJSONObject(
															i).getInt("order_id"),
													id_list_array.getJSONObject(
															i).getString(
															"create_time")));
										}
										NineGridViewAdapter adapter = new NineGridViewAdapter(
												getApplicationContext(),
												fileList);
										gv_idc.setAdapter(adapter);
									}
									// 证书: each cert_list entry carries the same keys as an id_list one
									ArrayList<NineGridImgItem> certList = new ArrayList<NineGridImgItem>();
									// The certificate list is read after the ID list, so a
									// malformed ID entry stops the branch before this grid gets an
									// adapter.
									for (int i = 0; i < cert_list_array.length(); i++) {
										JSONObject cert = cert_list_array.getJSONObject(i);
										certList.add(new NineGridImgItem(cert.getInt("id"), cert.getInt("type"),
												cert.getString("img_small"), cert.getString("img_big"),
												cert.getInt("user_id"), cert.getInt("worker_id"),
												cert.getInt("order_id"), cert.getString("create_time")));
									}
									gv_cert.setAdapter(new NineGridViewAdapter(getApplicationContext(), certList));
								} else if (resultCode == 333) {
									// The server's own resultMessage is shown, then LoginActivity
									// replaces this screen.
									Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
									// 其他地方登录，跳转到登录页面
									startActivity(new Intent(
											SettingsSeeMyProfileActivity.this,
											LoginActivity.class));
									finish();
								}else {
									// For any other code the fixed failure toast is shown and the
									// views stay as initUI left them.
									Toast.makeText(getApplicationContext(),
											"获取信息失败", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The default handler runs last, after the views have been updated or
							// the error logged.
							super.onSuccess(statusCode, headers, response);
						}

					});
		} catch (UnsupportedEncodingException e) {
			// Reached when the gateway call itself throws before a request goes out; the screen
			// then stays empty and the user sees no message.
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	/**
	 * Binds every view the callback writes to. It must run before initInfoThread so that none of
	 * these fields is null when the response arrives.
	 */
	private void initUI() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		tv_worker_type = (TextView) findViewById(R.id.tv_worker_type);
		linear_city = (LinearLayout) findViewById(R.id.linear_city);
		tv_worker_city = (TextView) findViewById(R.id.tv_worker_city);
		linear_city.setVisibility(View.GONE);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		gv_idc = (GridView) findViewById(R.id.gv_idc);
		gv_cert = (GridView) findViewById(R.id.gv_cert);
	}

	/**
	 * Runs before initInfoThread, so the image loader is configured before the success callback uses it for
	 * the avatar.
	 */
	private void initUIL() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_see_my_profile);
		
	    // Shows the up arrow with the custom return icon; pressing it reaches
	    // onOptionsItemSelected as android.R.id.home.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		
		initUIL();
		initUI();
		// The calls run in this order: loader setup, view binding, then the request whose callback
		// uses both.
		initInfoThread();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen; held-key repeats go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Up only finishes this screen; the event is still passed on to the superclass
	        // afterwards.
	        case android.R.id.home:
	            finish();
	    }

		return super.onOptionsItemSelected(item);
	}
}
