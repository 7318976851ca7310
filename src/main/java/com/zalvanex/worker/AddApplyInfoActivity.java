/*
 * Collects a worker's application form and sends it as one JSON string through GateWay. Choosing a
 * city starts Activity_City for a result; the returned code clears the district grid and fetches
 * that city's districts, whose beans are toggled in place by taps. submit reads every field plus
 * the selected districts, checks them in order and, if all pass, builds the request for
 * addApplyInfo. That request returns to LoginActivity on result 200 or 333. cityCode and
 * districtList are the state shared by these steps.
 */
package com.zalvanex.worker;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvanex.framework.b.BaseActivity;
import com.zalvanex.worker.adapters.DistrictGridViewAdapter;
import com.zalvanex.worker.model.CityBean;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交工人申请资料：姓名、性别、生日、地址、身份证、工种、城市及服务区域
 */
public class AddApplyInfoActivity extends BaseActivity {
	protected static final String TAG = "AddApplyInfoActivity";
	/**
	 * Request code that onActivityResult checks before reading a city from the result.
	 */
	private static final int REQUEST_CITY = 1;
	// 工种，序号+1 即 work_type_id
	private static final String[] WORK_TYPES = { "家电维修", "水电维修", "管道疏通", "开锁换锁" };

	private EditText et_real_name, et_address, et_idcard;
	private RadioGroup rg_gender;
	private TextView tv_birthday, tv_city;
	private Spinner sp_work_type;
	private GridView gv_district;
	private Button btn_submit;
	/**
	 * Null until a city is returned; submit refuses to send while it is empty.
	 */
	private String cityCode;
	/**
	 * The code always clears and refills this same list instead of replacing it, then notifies the
	 * adapter built on it; the grid click handler indexes it directly.
	 */
	private ArrayList<CityBean> districtList = new ArrayList<CityBean>();
	private DistrictGridViewAdapter districtAdapter;

	private void initUI() {
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_city = (TextView) findViewById(R.id.tv_city);
		sp_work_type = (Spinner) findViewById(R.id.sp_work_type);
		gv_district = (GridView) findViewById(R.id.gv_district);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, WORK_TYPES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_work_type.setAdapter(adapter);

		districtAdapter = new DistrictGridViewAdapter(this, districtList);
		gv_district.setAdapter(districtAdapter);
		gv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so position indexes districtList directly; a tap flips
				// the bean's selected flag and the redraw shows it.
				CityBean bean = districtList.get(position);
				bean.setSelected(!bean.getSelected());
				districtAdapter.notifyDataSetChanged();
			}
		});

		// The activity itself is the click listener; onClick dispatches by view id.
		tv_birthday.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void pickBirthday() {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are zero-based, hence the +1; for example, month index 2 and
				// day 5 format as "-03-05", zero-padded to yyyy-MM-dd.
				tv_birthday.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR) - 30, Calendar.JANUARY, 1).show();
	}

	/**
	 * 取得所选城市的服务区域
	 */
	private void getDistrictList() {
		JSONObject jo = new JSONObject();
		try {
			// The token saved under "userInfo" is sent with the chosen city_code.
			jo.put("token", SPUtils.getString(getApplicationContext(), "userInfo", "token"));
			jo.put("city_code", cityCode);
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, no request is sent.
			return;
		}
		try {
			GateWay.getInstance(this).getCityDistrictList(jo.toString(), new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("网络异常");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.i(TAG, "response=" + response.toString());
					try {
						int resultCode = response.getInt("resultCode");
						if (resultCode == 200) {
							JSONArray array = response.getJSONArray("data");
							// Cleared before refilling, so repeated responses do not duplicate
							// rows or keep selections from an earlier fetch.
							districtList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								CityBean bean = new CityBean();
								// Each item must have all three keys; a missing key throws and is
								// handled by the catch below with a toast.
								bean.city_code = item.getString("city_code");
								bean.city_name = item.getString("city_name");
								bean.area_name = item.getString("area_name");
								districtList.add(bean);
							}
							districtAdapter.notifyDataSetChanged();
							if (districtList.isEmpty()) {
								showToast("该城市暂无服务区域");
							}
						} else if (resultCode == 333) {
							showToast(response.getString("resultMessage"));
							startActivity(new Intent(AddApplyInfoActivity.this, LoginActivity.class));
							finish();
						} else {
							showToast(response.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("服务区域取得失败");
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	private void submit() {
		String realName = et_real_name.getText().toString().trim();
		String birthday = tv_birthday.getText().toString();
		String address = et_address.getText().toString().trim();
		String idcard = et_idcard.getText().toString().trim();
		// Joins the city_code of every selected bean with commas; for example, selecting beans
		// with codes A and C gives "A,C". The length check keeps a comma from leading the string.
		StringBuilder districts = new StringBuilder();
		for (CityBean b : districtList) {
			if (b.getSelected()) {
				if (districts.length() > 0) {
					districts.append(",");
				}
				districts.append(b.city_code);
			}
		}

		// Checks run in this order and only the first failing one is shown.
		if (TextUtils.isEmpty(realName)) {
			showToast("请填写真实姓名");
		} else if (TextUtils.isEmpty(birthday)) {
			showToast("请选择出生日期");
		} else if (TextUtils.isEmpty(address)) {
			showToast("请填写住址");
		} else if (TextUtils.isEmpty(idcard)) {
			showToast("请填写身份证号");
		} else if (TextUtils.isEmpty(cityCode)) {
			showToast("请选择城市");
		} else if (districts.length() == 0) {
			showToast("请至少选择一个服务区域");
		} else {
			JSONObject jo = new JSONObject();
			try {
				jo.put("token", SPUtils.getString(getApplicationContext(), "userInfo", "token"));
				jo.put("real_name", realName);
				// rb_female sends 2; any other state, including nothing checked, sends 1.
				jo.put("gender", rg_gender.getCheckedRadioButtonId() == R.id.rb_female ? 2 : 1);
				jo.put("birthday", birthday);
				jo.put("address", address);
				jo.put("idcard", idcard);
				// For example, the third entry is position 2 and sends work_type_id 3.
				jo.put("work_type_id", sp_work_type.getSelectedItemPosition() + 1);
				jo.put("city_code", cityCode);
				jo.put("districts", districts.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			addApplyInfo(jo.toString());
		}
	}

	private void addApplyInfo(String json) {
		// The loading dialog opens before the request, and every outcome below closes it.
		showLoading("正在提交申请资料");
		try {
			GateWay.getInstance(this).workerAddApplyInfo(json, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dismissLoading();
					showToast("提交失败，请重试。");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dismissLoading();
					Log.i(TAG, "response=" + response.toString());
					try {
						int resultCode = response.getInt("resultCode");
						showToast(response.getString("resultMessage"));
						if (resultCode == 200 || resultCode == 333) {
							// 提交成功后（或凭证失效时）回到登录页面
							Intent intent = new Intent(AddApplyInfoActivity.this, LoginActivity.class);
							// With CLEAR_TOP, a LoginActivity already in the task is brought
							// forward and the activities above it are closed.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("提交失败，如果多次出现本情况，请和我们联系");
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (UnsupportedEncodingException e) {
			dismissLoading();
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_birthday:
			pickBirthday();
			break;
		case R.id.tv_city:
			startActivityForResult(new Intent(this, Activity_City.class), REQUEST_CITY);
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with data changes the city; a cancelled pick keeps the previous city and
		// districts.
		if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
			cityCode = data.getStringExtra("city_code");
			tv_city.setText(data.getStringExtra("city_name"));
			// Old districts are cleared before the fetch, so selections from the previous city
			// cannot be submitted while the new list loads.
			districtList.clear();
			districtAdapter.notifyDataSetChanged();
			getDistrictList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_apply_info);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		getSupportActionBar().setTitle("填写申请资料");
		initUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// After finishing on home, the item is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
