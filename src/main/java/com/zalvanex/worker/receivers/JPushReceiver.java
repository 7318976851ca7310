/*
 * Handles broadcasts from the JPush SDK. It stores the device's registration id, turns custom
 * messages into either saved version-update data or a new-order screen, and opens the home screen
 * when a notification is tapped. An order screen opens only when the worker's stored account and
 * work status allow it and the application flag shows no order already being handled. Any other
 * action is only logged.
 */
package com.zalvanex.worker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zalvanex.worker.ZalvanexApplication;
import com.zalvanex.worker.HomeWorkerActivity;
import com.zalvanex.worker.OrderNewActivity;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.SysInfo;
import com.zalvanex.worker.utils.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "DebugInfo";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			DeviceUtils.setRegistrationId(context, regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			
				JSONObject json = null;
				try {
					// A message body that is not valid JSON throws here, and the whole message is
					// dropped in the catch below.
					json = new JSONObject(data);
					int accountStatus = SPUtils.getInt(context, "userInfo", "account_status");
					int workStatus = SPUtils.getInt(context, "userInfo", "status");
				
					// A message with no "type" field is handled as a new-order message.
					String type =  json.has("type") ? json.getString("type") : "new";
					
					if("upd".equals(type)){
						// For updates the payload is a JSON string under "data", so it is parsed a
						// second time before being saved.
						data = json.getString("data");
						VersionUtil.saveVersionData(new JSONObject(data));						
					}else{
						int id = json.getInt("id");
					 	// The value is unused, but getString throws when "env" is missing, so an
					 	// order message without it is dropped before any screen opens.
					 	json.getString("env");
						
						// All four conditions must hold: account_status not -1, status exactly 1,
						// a positive id, and worker_can_auction equal to "1". For example, a
						// status of 2 suppresses the order screen.
						if(accountStatus != -1 && workStatus == 1 && id > 0 && SysInfo.getInfo().getWorker_can_auction(context).equals("1") ){
							Intent  orderIntent = new Intent(context, OrderNewActivity.class); // 要启动的Activity
							// NEW_TASK is required to start an activity from a receiver's context.
							// SINGLE_TOP lets an order screen already on top receive the new id
							// instead of stacking a second one.
							orderIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						    orderIntent.putExtra("id", id);
						    // When isDaoJiShi is set an order is already being handled, so this
						    // one is only logged and not shown.
						    if(!ZalvanexApplication.isDaoJiShi){
						    	context.startActivity(orderIntent);
						    }else{
						    	Log.d(TAG, "已有正处理抢单了");
						    }
						    
							
						}
					}
					
				
				} catch (JSONException e) {
					e.printStackTrace();
				}


		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
				Intent  homeIntent = new Intent(context, HomeWorkerActivity.class); // 要启动的Activity
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(homeIntent);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}


	/**
	 * Reads the "pushcontent" string from the notification's extras and saves it as version data
	 * when it parses to JSON with type "upd". A missing "pushcontent" gives an empty string, which
	 * fails to parse and is caught below.
	 */
	private void openNotification(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		
		String data = null;
		try {
			data = new JSONObject(extras).optString("pushcontent");
		} catch (Exception e) {
			Log.i(TAG, "openNotification: Unexpected: extras is not a valid json");
			return;
		}

		try {		
			JSONObject json = new JSONObject(data);
			String type = json.getString("type");
							
			if("upd".equals(type)){			
				VersionUtil.saveVersionData(json);						
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
