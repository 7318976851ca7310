/*
 * Runs as a started service that asks the AMap location SDK for a position every 30 minutes and
 * reports it to the server when the worker has moved far enough. onCreate obtains the location
 * proxy, and onStartCommand schedules the timer that calls requestLocationData. Each fix arrives
 * in onLocationChanged, which filters by distance and stored user status before posting through
 * GateWay. onDestroy cancels the timer and releases the proxy, and the task's null check skips
 * requests once the proxy is gone.
 */
package com.zalvanex.worker.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.ParamUtils;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.SendData;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapService extends Service implements AMapLocationListener {
	private static final String TAG = "DebugInfo";
	Timer timer;
	LocationManagerProxy aMapProxy = null;

	/**
	 * Holds the last fix that passed the distance test. It moves forward even when the status
	 * checks later block the upload.
	 */
	private LatLng lastLatLng;
	private LatLng curLatLng;
	/**
	 * Reset to false on every fix and set true only when that fix passes the distance test.
	 */
	private boolean needUpdate = false;

	/**
	 * Sets the field to null so that a timer run racing with shutdown finds no proxy and skips its
	 * request.
	 */
	private void stopLocation() {
		if (aMapProxy != null) {
			aMapProxy.removeUpdates(this);
			aMapProxy.destroy();
		}
		aMapProxy = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		aMapProxy = LocationManagerProxy.getInstance(getApplicationContext());
		
		Log.i(TAG, "OnCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// Each start replaces the timer of the one before.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// The task runs on the Timer's own thread, first immediately and then every 1,800,000 ms
		// (30 minutes).
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(aMapProxy != null ){
					 aMapProxy.requestLocationData(
								"lbs", -1, 10, AMapService.this);
				}				
			}
		}, 0, 1800000);

		// Service's default result, START_STICKY, asks the system to recreate the service after it
		// is killed, which calls onStartCommand again and reschedules the timer.
		return super.onStartCommand(intent, flags, startId);
	}

	private void updateMyLocation(final JSONObject object){
		
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				Log.i(TAG, "数据发送完成");
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.i(TAG, "准备发送数据");
			}
		

			@Override
			protected JSONObject doInBackground(Void... params) {
				Log.i(TAG, "正在发送数据");
				return SendData.postData(getApplicationContext(), "/location/update", object);
			}
		}.execute();
	}
	
	/**
	 * Posts the location asynchronously through GateWay, with the JSON passed as a string. Both
	 * callbacks only log or defer to the default handler, and nothing records whether the upload
	 * succeeded.
	 */
	private void updateMyLocationThread(final JSONObject object){
		String json = object.toString();
		try {
			Log.i(TAG, "正在发送数据");
			GateWay.getInstance(this).locationUpdate(json, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, error, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.i(TAG, "数据发送完成");
					Log.i(TAG, "response="+response.toString());
					super.onSuccess(statusCode, headers, response);
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			// An encoding failure inside GateWay is logged, and this location is dropped.
			Log.e(TAG, "传递的JSon格式不对");
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
		Log.i(TAG, "onDestroy");
		if (timer != null)
			timer.cancel();
		stopLocation();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind");
		// Returning null means the service can only be started, not bound.
		return null;
	}

	/**
	 * Required by the listener interface; fixes are handled by the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		needUpdate = false;
		// A fix with latitude or longitude exactly 0 is treated as a failed location and ignored.
		if (amapLocation != null && amapLocation.getLongitude() != 0
				&& amapLocation.getLatitude() != 0) {
			 String country = amapLocation.getCountry();
			 String province = amapLocation.getProvince();
			 String city = amapLocation.getCity();
			 String district = amapLocation.getDistrict();
			 String road = amapLocation.getRoad();
			 String street = amapLocation.getStreet();
			 String address = amapLocation.getAddress();
			Double longitude = amapLocation.getLongitude();
			Double latitude = amapLocation.getLatitude();
			
			JSONObject object = new JSONObject();
			 String token = ParamUtils.getToken();
			
			curLatLng = new LatLng(latitude, longitude);
			///如果没有发送更新
			if(lastLatLng == null){
				needUpdate = true;
				lastLatLng = curLatLng;
			}else{
				// Straight-line distance in metres between this fix and lastLatLng, truncated to
				// an int. For example, 999.8 m becomes 999 and does not trigger an update.
				int distance = (int)AMapUtils.calculateLineDistance(curLatLng, lastLatLng);
				Log.i(TAG, "distance:"+distance);
				if(distance >= 1000){
					 needUpdate = true;//如果距离当前位置超过1000米，就更新
					 lastLatLng = curLatLng;
				}
			}
			int workStatus = SPUtils.getInt(getApplicationContext(), "userInfo", "status");
			
			int accountStatus = SPUtils.getInt(getApplicationContext(), "userInfo", "account_status");
			
			// A stored account_status of 0 blocks all uploads.
			if(accountStatus != 0){
				// Uploads only when the fix moved far enough, a token exists, status is 1 or 2,
				// and country, province, city and address are all present. District, road and
				// street may be null.
				if(needUpdate && token != null && (workStatus == 1 || workStatus == 2)
						&& country != null && province != null && city != null 
						&& address != null){					
					try {						 
						object.put("locate_type", "2");
						object.put("token", token);
						object.put("country", country);
						object.put("province", province);
						object.put("city", city);
						// org.json removes a key whose value is null, so a missing district, road
						// or street is simply absent from the request.
						object.put("district", district);
						object.put("road", road);
						object.put("street", street);
						object.put("address", address);
						object.put("longitude", longitude);
						object.put("latitude", latitude);
						updateMyLocationThread(object);		
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
