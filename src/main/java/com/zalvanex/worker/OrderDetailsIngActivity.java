/*
 * Shows the details of an order the worker has already accepted and lets them call the customer,
 * give up the order or start the visit. onCreate looks up the views with every button hidden, then
 * initCheckLogin reads the saved token and either sends the user to login or requests the order. A
 * successful reply fills the text views and the shared fields phoneNumber, orderStatus,
 * currPostion and image_list, then resetViewbyStatus shows buttons for the status and initPhoto
 * binds the image grid. The cancel button opens a reason dialog whose confirm button calls
 * cancelOrderNew.
 */
package com.zalvanex.worker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanex.worker.adapters.ImageViewAdapter;
import com.zalvanex.worker.consts.Consts;
import com.zalvanex.worker.model.VOImage;
import com.zalvanex.worker.model.VOPosition;
import com.zalvanex.worker.net.GateWay;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 描述:接单以后的 订单详情
 */
public class OrderDetailsIngActivity extends AppCompatActivity implements View.OnClickListener {

	protected static final String TAG = "OrderDetailsIngActivity";
	// 打电话
	private Button btn_call;
	// 完成订单
	private Button btn_finish;
	// 取消接单
	private Button btn_cancel;
	// 开始上门
	private Button btn_take_me_fly;

	private Handler handler;
	private LayoutInflater layoutInflater;

	/**
	 * Dialog views are inflated again on every openDialog call, so these always point at the most
	 * recently opened dialog.
	 */
	private View reasonView;
	private ArrayAdapter<String> adapter;
	Spinner spinnerreason;
	EditText et_reason;
	// 订单地址
	TextView order_address;
	// 联系人
	TextView order_asker;
	// 可预约时间
	TextView order_fix_time;
	// 订单类型
	TextView order_type;
	// 订单简介
	TextView order_intro;
	// 完成订单需要注意
	TextView note_finish;
	// 联系用户需要注意
	TextView note_contact_user;

	// 电话号码
	String phoneNumber;
	// 订单状态
	String orderStatus;

	private GridView mGridView;
	// 照片 内容填充
	private ImageViewAdapter mImageAdapter;
	
	/**
	 * Filled by the order-details reply and read by the grid adapter and its click listener by
	 * position; entries are appended and never cleared.
	 */
	ArrayList<VOImage> image_list = new ArrayList<VOImage>();

	/**
	 * Latitude, longitude and address from the order reply, passed whole to the web view when the
	 * visit is started.
	 */
	VOPosition currPostion = new VOPosition();

	// 取消订单
	final void cancelOrderNew(String token, int order_id, String reason_id, String reason_content) {
		// JSON put failures are only printed, so the request is still sent, just without the
		// missing field.
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("token", token);
			jobject.put("order_id", order_id);
			jobject.put("reason_id", reason_id);
			jobject.put("reason_content", reason_content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String json = jobject.toString();
		try {
			GateWay.getInstance(OrderDetailsIngActivity.this).cancelOrderByOrderIdForWorker(json, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					Log.i(TAG, "response=" + response.toString());
					
					try {
						// resultCode is read but not checked: any reply carrying resultMessage
						// shows that message and closes this screen, whatever the code.
						int resultCode = response.getInt("resultCode");
						String msgString = response.getString("resultMessage");
						Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_SHORT).show();
						OrderDetailsIngActivity.this.finish();
					} catch (JSONException e1) {
						e1.printStackTrace();
						// Reached when resultCode or resultMessage is missing; the screen stays
						// open so the worker can retry.
						Toast.makeText(getApplicationContext(), "取消接单失败！", Toast.LENGTH_SHORT).show();
					}

					super.onSuccess(statusCode, headers, response);
				}

			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对， json=" + json);
			e.printStackTrace();
		}
	}

	private void getOrderInfoNew(String token, int order_id) {
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("token", token);
			jobject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String json = jobject.toString();

		try {
			GateWay.getInstance(OrderDetailsIngActivity.this).getOrderDetailById(json, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Status 0 with no body is taken as a network failure; other failures show
					// nothing to the user.
					if (statusCode == 0 && errorResponse == null) {
						Toast.makeText(OrderDetailsIngActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.i(TAG, "response=" + response.toString());
					try {
						int resultCode = response.getInt("resultCode");
						// Only code 200 fills the screen; any other code leaves the empty text and
						// the hidden buttons set up by initUI.
						if (resultCode == 200) {
							JSONObject data_all = response.getJSONObject("data");
							
							order_address.setText(data_all.getString("address"));
							order_asker.setText(data_all.getString("contact_person"));
							order_fix_time.setText(data_all.getString("subscribe_time"));

							JSONObject work_type_object = data_all.getJSONObject("work_type_object");
							order_type.setText(work_type_object.getString("name"));
							
							order_intro.setText(data_all.getString("introduce"));
							// 取到  手机号码
							JSONObject user_object = data_all.getJSONObject("user_object");
							// phoneNumber is set before resetViewbyStatus can make the call button
							// visible, so the button only appears once a number has been read.
							phoneNumber = user_object.getString("mobile");

							orderStatus = data_all.getString("status");

							currPostion.latitude = data_all.getString("latitude");
							currPostion.longitude = data_all.getString("longitude");
							currPostion.address = data_all.getString("address");

							// 图片
							
							JSONArray images = data_all.getJSONArray("order_image_list");
							JSONObject image;
							
							// Each entry needs both img_big and img_small; a missing key throws,
							// which skips resetViewbyStatus and initPhoto and leaves the buttons
							// hidden, while images added before the bad entry stay in the list.
							for (int i = 0; i < images.length(); i++) {
							
								image = images.getJSONObject(i);
								VOImage voImage = new VOImage();
								voImage.img_big = image.getString("img_big");
								voImage.img_small = image.getString("img_small");
								image_list.add(voImage);
								
							}
							
							// 根据状态 显示页面控件
							resetViewbyStatus(orderStatus);
							// 初始化图片
							initPhoto();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					super.onSuccess(statusCode, headers, response);
				}

			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对， json=" + json);
			e.printStackTrace();
		}
	}

	final String getUserInfoByKeyName(String userInfo, String keyName) {
		String userName;
		// Reads the app-private preferences file named by userInfo; returns null when the key was
		// never stored, which callers treat as not logged in.
		SharedPreferences preferences = getSharedPreferences(userInfo, MODE_PRIVATE);
		userName = preferences.getString(keyName, null);
		return userName;
	}

	private void initCheckLogin() {
		String token = getUserInfoByKeyName("userInfo", "token");
		// The order id comes from the "id" extra and falls back to 0 when the launching intent did
		// not set it.
		int order_id = getIntent().getIntExtra("id", 0);
		if (token == null) {
			Toast.makeText(getApplicationContext(), "您尚未登录", Toast.LENGTH_SHORT).show();
			// 跳转到登录页面
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			// Closing this screen after starting login keeps Back from returning to a page with no
			// order loaded.
			finish();
		} else {
			getOrderInfoNew(token, order_id);
		}
	}

	/**
	 * 描述:初始化订单图片列表
	 */
	final void initPhoto() {
		// Called after each successful details reply; it builds a new adapter over the same
		// image_list each time.
		mGridView = (GridView) findViewById(R.id.gridView);

		mImageAdapter = new ImageViewAdapter(this, mGridView, image_list);
		mGridView.setAdapter(mImageAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderDetailsIngActivity.this, ViewPagerActivity.class);
				Bundle bundle = new Bundle();
				// position indexes image_list directly, so the grid and the list must stay in the
				// same order; only the big image URL is passed, under "big_img".
				bundle.putString("big_img", image_list.get(position).img_big);// 传递参数
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initUI() {
		handler = new Handler();
		btn_call = (Button) findViewById(R.id.btn_call);

		btn_finish = (Button) findViewById(R.id.btn_finish);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		btn_call.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		btn_take_me_fly = (Button) findViewById(R.id.btn_take_me_fly);
		btn_take_me_fly.setOnClickListener(this);

		order_address = (TextView) findViewById(R.id.order_address);
		order_asker = (TextView) findViewById(R.id.order_asker);
		order_fix_time = (TextView) findViewById(R.id.order_fix_time);
		order_type = (TextView) findViewById(R.id.order_type);
		order_intro = (TextView) findViewById(R.id.order_intro);
		note_finish = (TextView) findViewById(R.id.note_finish);
		note_contact_user = (TextView) findViewById(R.id.note_contact_user);

		// 默认都不显示
		btn_call.setVisibility(View.GONE);
		// Every action button stays hidden until the order status is known, so none can act on an
		// order that has not loaded.
		btn_cancel.setVisibility(View.GONE);
		btn_finish.setVisibility(View.GONE);
		btn_take_me_fly.setVisibility(View.GONE);
	}

	private void makePhoneCall(String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
	}

	// 放弃接单原因对话框
	private void openDialog() {
		reasonView = LayoutInflater.from(this).inflate(R.layout.reason_input, null);// 参数是xml布局文件。
		spinnerreason = (Spinner) reasonView.findViewById(R.id.spinnerreason);

		et_reason = (EditText) reasonView.findViewById(R.id.et_reason);

		final String[] reason = getResources().getStringArray(R.array.reason);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reason);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerreason.setAdapter(adapter);
		spinnerreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String selectReasonString = reason[position];
				// Only the entry at index 4 of the reason array reveals the free-text field;
				// choosing any other entry hides it again.
				if (position == 4) {
					et_reason.setVisibility(View.VISIBLE);
				} else {
					et_reason.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The positive button gets a null listener here and its real listener is set after show(),
		// because getButton only returns the button once the dialog is shown; this way invalid
		// input leaves the dialog open instead of dismissing it.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("放弃接单").setView(reasonView)
				.setPositiveButton("确定", null).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();

		dialog.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an ArrayAdapter the item id equals the position, so 0 means the first entry
				// (treated as no choice) and 4 is the entry that needs typed text; for example,
				// picking index 2 sends reason_id "2" with whatever trimmed text is in the field,
				// possibly empty.
				Long reason_id = spinnerreason.getSelectedItemId();
				String reason_content = et_reason.getText().toString().trim();

				String reason_spinner_name = spinnerreason.getSelectedItem().toString();

				if (reason_id == 0) {
					Toast.makeText(getApplicationContext(), "请选择原因", Toast.LENGTH_SHORT).show();
				} else if (reason_id == 4 && "".equals(reason_content)) {
					Toast.makeText(getApplicationContext(), "请输入原因", Toast.LENGTH_SHORT).show();
				} else {
					String token = getUserInfoByKeyName("userInfo", "token");
					// Same "id" extra as the initial load, so the cancel targets the order that
					// was displayed, or 0 if the extra was missing.
					int order_id = getIntent().getIntExtra("id", 0);
					cancelOrderNew(token, order_id, String.valueOf(reason_id), reason_content);
					dialog.dismiss();
				}
			}
		});
	}

	final void resetViewbyStatus(String status) {
		// Status is compared as the string form of the enum index. YIJIEDAN shows call, cancel,
		// finish and both notes; WEIXIUZHONG shows only call and take_me_fly; any other status
		// changes nothing, so on first load all buttons stay hidden.
		if (Consts.OrderStaus.YIJIEDAN.index.toString().equals(status)) {
			btn_take_me_fly.setVisibility(View.GONE);
			btn_call.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_finish.setVisibility(View.VISIBLE);
			note_finish.setVisibility(View.VISIBLE);
			note_contact_user.setVisibility(View.VISIBLE);
		} else if (Consts.OrderStaus.WEIXIUZHONG.index.toString().equals(status)) {
			btn_call.setVisibility(View.VISIBLE);
			btn_take_me_fly.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			btn_finish.setVisibility(View.GONE);
			note_finish.setVisibility(View.GONE);
			note_contact_user.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			// 打电话
			makePhoneCall(phoneNumber);
			break;
		case R.id.btn_finish:
			// Finishing the order only closes this screen; no request is sent from here.
			finish();
			break;

		case R.id.btn_cancel:
			// 取消订单
			openDialog();
			break;

		case R.id.btn_take_me_fly:
			// 打开 全屏网页 并传入当前位置
			Intent intent1 = new Intent(OrderDetailsIngActivity.this, FullScreenWebViewActivity.class);
			Bundle bundle1 = new Bundle();
			
			// The position is keyed by the VOPosition class name, so the receiving screen must
			// read it with the same key.
			bundle1.putSerializable(VOPosition.class.getName(), currPostion);			
			
			intent1.putExtras(bundle1);
			
			startActivity(intent1);
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_details_ing);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		// initUI must run first because the order reply writes into the views it looks up.
		initUI();
		initCheckLogin();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_order_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home arrow enabled in onCreate closes this screen.
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
