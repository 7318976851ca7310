/*
 * Sends each service call as a JSON POST through one shared AsyncHttpClient, so calls run
 * asynchronously and answer on the handler passed in. getInstance keeps one GateWay but swaps in
 * the latest caller's application context each time. Every route method is a one-line wrapper
 * around post, which builds the URL and the body. The declared UnsupportedEncodingException comes
 * from StringEntity's charset argument; Java requires UTF-8 support, so it is not expected in
 * practice.
 */
package com.zalvanex.worker.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * The service's JSON calls. Each method posts its JSON (UTF-8, application/json) to the route
 * named as the method itself, on the server HttpRequest uses.
 */
public class GateWay {
	/**
	 * Ends in the route parameter, so each route name is appended directly as its value; SendData
	 * builds its addresses from it too.
	 */
	public static final String BASE_URL = "http://wx.servicehub.example/index.php?r=";
	/**
	 * Created on the first getInstance and then reused for the app's life.
	 */
	private static GateWay instance;
	/**
	 * Static and shared by every call, so all requests use one client's connection settings and
	 * thread pool.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Replaced on every getInstance, always with the application context, so the singleton never
	 * holds on to an Activity passed by a caller.
	 */
	private Context context;

	public static GateWay getInstance(Context context) {
		if (instance == null) {
			instance = new GateWay();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * The route is not encoded; it is concatenated onto BASE_URL as written.
	 */
	private void post(String route, String json, JsonHttpResponseHandler handler) throws UnsupportedEncodingException {
		// The body goes out as the raw JSON text with content type application/json, and the
		// handler's callbacks receive the reply parsed as JSON.
		client.post(context, BASE_URL + route, new StringEntity(json, "UTF-8"), "application/json", handler);
	}

	/**
	 * json is sent unchanged, so the caller builds the fields each route expects; every reply,
	 * success or failure, reaches h.
	 */
	public void checkLogin(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("checkLogin", json, h); }
	public void workerRegister(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerRegister", json, h); }
	public void getWorkerRegCode(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorkerRegCode", json, h); }
	public void getNeedOfRepairsOrderList(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getNeedOfRepairsOrderList", json, h); }
	public void getOrderDetailById(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getOrderDetailById", json, h); }
	public void workerStriveOrder(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerStriveOrder", json, h); }
	public void cancelOrderByOrderIdForWorker(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("cancelOrderByOrderIdForWorker", json, h); }
	public void updateWorkerStatus(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("updateWorkerStatus", json, h); }
	public void locationUpdate(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("locationUpdate", json, h); }
	public void getWorkerInfo(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorkerInfo", json, h); }
	public void getWorker2DBCUrl(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorker2DBCUrl", json, h); }
	public void getWorkerChMobileCode(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorkerChMobileCode", json, h); }
	public void workerUpdateMobile(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerUpdateMobile", json, h); }
	public void getWorkerChPwdCode(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorkerChPwdCode", json, h); }
	public void workerEditPassword(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerEditPassword", json, h); }
	public void workerRecharge(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerRecharge", json, h); }
	public void getCityDistrictList(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getCityDistrictList", json, h); }
	public void workerAddApplyInfo(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerAddApplyInfo", json, h); }
	public void getWorkerResetPwdCode(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorkerResetPwdCode", json, h); }
	public void workerResetPassword(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerResetPassword", json, h); }
	public void getWorkerOrderList(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorkerOrderList", json, h); }
	public void getWorkerCashList(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("getWorkerCashList", json, h); }
	public void workerDrawCash(String json, JsonHttpResponseHandler h) throws UnsupportedEncodingException { post("workerDrawCash", json, h); }
}
