/*
 * Collects a service-fee top-up amount, pays it through Alipay and returns RESULT_OK to the
 * caller. A click checks the stored token and the amount, fills orderPayReqBean and sends it as
 * request code 4. OnComplete passes the returned OrderPayBean to AliPayNew together with mHandler.
 * mHandler turns a "9000" status into a "payresult" broadcast, and PayReceiver answers that
 * broadcast by closing the screen; the receiver is registered in onCreate and unregistered in
 * onDestroy. A separate WeChat path, onResp, reports a successful payment to the server through
 * updatePayOrderSuccessNewThread.
 */
package com.zalvanex.worker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvanex.framework.model.Bean;
import com.zalvanex.worker.alipay.AliPayNew;
import com.zalvanex.worker.alipay.PayResult;
import com.zalvanex.worker.model.OrderPayBean;
import com.zalvanex.worker.model.OrderPayReqBean;
import com.zalvanex.worker.model.OrderPayResBean;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.ParamUtils;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.SendData;
import com.zalvanex.worker.utils.Validator;
import com.zalvanex.worker.wxpay.WXPay;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends com.zalvanex.framework.b.BaseActivity {
	private static final String TAG = "Pay";
	/**
	 * Raw text of the amount field, captured on each click and later sent as service_fee when a
	 * payment is reported to the server.
	 */
	private String amount;
	private String tradeNo;
	private OrderPayReqBean orderPayReqBean;
	private Button btn_alipay;
	private EditText et_amount;
	private WXPay wxpay;

	/**
	 * setPayReqBean always returns true, so checkInput alone decides whether the order is sent.
	 * The bundle copies the fields just set on orderPayReqBean, and request code 4 is the one
	 * OnComplete handles.
	 */
	private void aliPayThread() {
		if (checkInput() && setPayReqBean()) {
			Bundle bundle = new Bundle();
			
			bundle.putString("subject", orderPayReqBean.body);
			bundle.putString("total_fee", orderPayReqBean.total_fee);
			bundle.putString("pay_fee", orderPayReqBean.pay_fee);
			bundle.putString("order_id", orderPayReqBean.order_id);
			bundle.putString("order_type", orderPayReqBean.order_type);
			bundle.putString("amount", orderPayReqBean.amount);
			bundle.putString("pay_type", orderPayReqBean.pay_type);
			bundle.putString("coupons", orderPayReqBean.coupons);

			showLoading("正在提交订单");
			mHttpReq.execute(mContext, 4, bundle);
		}
	}

	/**
	 * Trims the field and accepts it only if it is non-empty and Validator.isNumber approves it;
	 * otherwise it shows a toast and returns false.
	 */
	private boolean checkInput() {
		String strNumber = et_amount.getText().toString().trim();
		if (strNumber == null || TextUtils.isEmpty(strNumber)
				|| !Validator.isNumber(strNumber)) {
			showToast("请输入正确服务费");
			return false;
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent intent = new Intent("payresult");
					intent.putExtra("SUCCESS", true);
					sendBroadcast(intent);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (!TextUtils.equals(resultStatus, "8000")) {
						showToast("支付宝支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	private static final int SDK_PAY_FLAG = 1;

	private void initUI() {
		// ActionBar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		et_amount = (EditText) findViewById(R.id.et_amount);
		btn_alipay = (Button) findViewById(R.id.btn_alipay);
		btn_alipay.setOnClickListener(this);

		
	}

	/**
	 * Uses the order's body and pay_fee together with the trade number, notify URL, partner and
	 * seller id returned by the server. mHandler is passed along, and its SDK_PAY_FLAG case reads
	 * the payment result.
	 */
	private void pay_alipay(OrderPayBean payBean) {
		new AliPayNew(mContext, mHandler).pay("示例服务费" , orderPayReqBean.body,
				orderPayReqBean.pay_fee, payBean.out_trade_no,
				payBean.notify_url, payBean.partner, payBean.seller_id);
	}

	private PayReceiver payReceiver;

	/**
	 * Listens for the same "payresult" action that mHandler broadcasts; it must be paired with the
	 * unregister call in onDestroy.
	 */
	private void registerPayReceiver() {
		payReceiver = new PayReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("payresult");
		registerReceiver(payReceiver, intentFilter);
	}

	/**
	 * Checks run in this order: a stored token shorter than 5 characters, then an empty amount or
	 * one starting with "0", then an amount below 50. For example, "050" fails on the leading
	 * zero, "49" fails on the minimum, and "50" reaches the switch.
	 */
	@Override
	public void onClick(View v) {
		amount = et_amount.getText().toString();
		if (SPUtils.getString(getApplicationContext(), "userInfo", "token")
				.length() < 5) {
			Toast.makeText(getApplicationContext(), "安全凭证不对，为保证您的权益，请尝试重新登录",
					Toast.LENGTH_SHORT).show();
		} else {

			if (amount.length() < 1 || amount.startsWith("0")) {

				Toast.makeText(getApplicationContext(), "请填写正确的充值金额！",
						Toast.LENGTH_SHORT).show();

			} else {
				if (Integer.parseInt(amount) < 50) {
					Toast.makeText(getApplicationContext(), "充值金额须在50元以上",
							Toast.LENGTH_SHORT).show();

				} else {
					switch (v.getId()) {

					case R.id.btn_alipay:
						aliPayThread();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Closes the screen with RESULT_OK on every "payresult" broadcast. When SUCCESS is true it
	 * waits 1000 ms behind a loading dialog; when the extra is false or missing it waits only 100
	 * ms.
	 */
	class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收到反馈
			boolean publish_status = intent.getBooleanExtra("SUCCESS", false);
			int delay = 100;
			if (publish_status) {
				delay = 1000;
				showLoading("正在确认订单");
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					dismissLoading();
					PayActivity.this.setResult(RESULT_OK, null);
					finish();
				}
			}, delay);
		}
	}

	/**
	 * total_fee and pay_fee both take the entered whole number, so an entry of 120 gives "120" for
	 * each. order_type "101", amount "1", pay_type "2" and the empty coupons are fixed values, and
	 * order_id takes the user id.
	 */
	private boolean setPayReqBean() {
		int numAmount = Integer.parseInt(et_amount.getText().toString()
				.trim());
		orderPayReqBean.subject = "示例服务费充值";
		orderPayReqBean.body = "示例服务费充值";
		orderPayReqBean.order_id = ParamUtils.getUserId();
		orderPayReqBean.order_type = "101";
		orderPayReqBean.amount = "1";
		orderPayReqBean.total_fee = String.valueOf(numAmount);
		orderPayReqBean.coupons = "";
		orderPayReqBean.pay_fee = String.valueOf(numAmount);
		orderPayReqBean.pay_type = "2";
		return true;
	}

	/**
	 * For request code 4, an error of "0" means the order was accepted and its data goes on to
	 * Alipay; any other value shows errorMsg. The loading dialog opened in aliPayThread is
	 * dismissed in both branches.
	 */
	@Override
	public void OnComplete(int requestCode, Bean result) {
		switch (requestCode) {
		case 4:
			if (result.error.equals("0")) {
				OrderPayResBean orderPayResBean = (OrderPayResBean) result;
				OrderPayBean payBean = orderPayResBean.data;
				if (orderPayResBean != null) {
					pay_alipay(payBean);
				}
			} else {
				showToast(result.errorMsg);
			}
			dismissLoading();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);

		initUI();

		orderPayReqBean = new OrderPayReqBean();
		registerPayReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Replaces the stored intent so that later getIntent calls see the newest one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
	}

	/**
	 * The Up button finishes with RESULT_OK, the same result a completed payment returns.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts requestData to requestUrl through SendData.postData off the main thread and returns
	 * the response object.
	 */
	class UpdatePay extends AsyncTask<Void, Void, JSONObject> {

		private String requestUrl;
		private JSONObject requestData;

		private UpdatePay(String requestUrl, JSONObject requestData) {
			this.requestUrl = requestUrl;
			this.requestData = requestData;
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {

			return SendData.postData(getApplicationContext(), requestUrl,
					requestData);
		}
	}

	/**
	 * Sends the token, service_fee, pay_type and tradeNo through workerRecharge. A resultCode of
	 * 200 finishes with RESULT_OK. A resultCode of 333 shows the server message, opens
	 * LoginActivity and then finishes. Any other code shows an error toast and keeps the screen
	 * open. A response missing either field is only logged.
	 */
	private void updatePayOrderSuccessNewThread(String type) {
		

		JSONObject jo2 = new JSONObject();
		try {
			jo2.put("token", (SPUtils.getString(getApplicationContext(),
					"userInfo", "token")));
			jo2.put("service_fee", amount);
			jo2.put("pay_type", type);
			jo2.put("trade_no", tradeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jo2.toString();
		try {
			GateWay.getInstance(this).workerRecharge(json,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i(TAG, "response=" + response.toString());
							int resultCode;
							try {
								resultCode = response.getInt("resultCode");
								String message = response
										.getString("resultMessage");

								if (resultCode == 200) {

									Toast.makeText(getApplicationContext(),
											"服务费充值成功！", Toast.LENGTH_SHORT)
											.show();
									setResult(RESULT_OK);
									finish();
									
								} else if(resultCode == 333){

									Toast.makeText(getApplicationContext(),
											message, Toast.LENGTH_SHORT).show();
									startActivity(new Intent(PayActivity.this,LoginActivity.class));
									setResult(RESULT_OK);
									finish();
								}
								else {
									Toast.makeText(getApplicationContext(),
											"服务费充值出错！", Toast.LENGTH_SHORT)
											.show();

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

	// 微信支付回调
	public void onResp(BaseResp resp) {
		Log.i("DebugInfo", "WXPay" + resp.errCode);
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				Toast.makeText(getApplicationContext(), "支付成功",
						Toast.LENGTH_SHORT).show();
				updatePayOrderSuccessNewThread("2");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage(resp.errStr + ";code="
						+ String.valueOf(resp.errCode));
				builder.show();
			}
		}
	}

	public void onReq(BaseReq arg0) {
		
	}
}
