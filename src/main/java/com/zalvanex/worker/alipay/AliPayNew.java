/*
 * Builds an Alipay order string from the order's fields and runs the SDK's blocking PayTask on a
 * new thread, so pay returns at once. The raw result comes back to the caller's handler as a
 * message, where PayResult can read it.
 */
package com.zalvanex.worker.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Pays one order through Alipay off the main thread and posts the result string to the handler
 * with what SDK_PAY_FLAG.
 */
public class AliPayNew {
	public static final int SDK_PAY_FLAG = 1;
	private Context mContext;
	private Handler mHandler;

	/**
	 * context must be an Activity, because run casts it to one for PayTask.
	 */
	public AliPayNew(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void pay(String subject, String body, String price, String outTradeNo, String notifyUrl,
			String partner, String sellerId) {
		// Every value is wrapped in double quotes and the pairs are joined with &; partner "p" and
		// sellerId "s" start the string as partner="p"&seller_id="s".
		final String orderInfo = "partner=\"" + partner + "\"&seller_id=\"" + sellerId
				+ "\"&out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl + "\"";
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment ends, which is why it runs here and not on
				// the main thread.
				String result = new PayTask((Activity) mContext).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The handler delivers the message on its own thread, and callers tell it apart
				// from other messages by what.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
