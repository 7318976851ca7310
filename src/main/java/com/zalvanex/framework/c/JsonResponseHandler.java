/*
 * Turns each reply to a posted request into exactly one OnComplete call on the request's listener,
 * tagged with the action code the request was sent with. Network failures and unparsable replies
 * become a Bean with error "1" and a fixed message. A reply whose error is "0" is parsed again
 * into the caller's class.
 */
package com.zalvanex.framework.c;

import android.util.Log;

import com.zalvanex.framework.model.Bean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class JsonResponseHandler extends AsyncHttpResponseHandler {
	private static final String TAG = "HttpReq";
	final int action;
	@SuppressWarnings("rawtypes")
	final Class beanClass;
	final HttpRequest request;

    JsonResponseHandler(HttpRequest req,int sourceton, Class clazz) {
		request = req;
		action = sourceton;
    	beanClass = clazz;
	}


	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
		// If logging itself throws, for example on a null body, the catch still sends the same
		// failure Bean, so the listener hears back once.
		try {
			Log.e(TAG, "response:"+new String(response));
			Log.e(TAG, "onFailure Error Msg:" + error.getMessage());
            request.mListener.OnComplete(action, new Bean("1", "加载失败，请重试"));
        }catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "onSuccess Error Msg:" + e.getMessage());
			request.mListener.OnComplete(action, new Bean("1", "加载失败，请重试"));
		}
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		Bean bean;
		// The reply is parsed twice: first as a plain Bean to read error, then, only when error is
		// "0", into the caller's class. A reply without a body is read as an empty one.
		String json = response == null ? "" : new String(response);
		Log.i(TAG, "response:"+json);
		
		try {
			bean = new Gson().fromJson(json,Bean.class);
			// Gson turns an empty body into null, and a reply without an error field leaves it
			// null. Either case throws here and falls to the general catch below.
			if(bean.error.equals("0")){
				bean = (Bean) new Gson().fromJson(json,beanClass);
                request.mListener.OnComplete(action, bean);
			}else {
				// The server's errorMsg is passed on, but error is set to "1" in the new Bean.
				request.mListener.OnComplete(action, new Bean("1", bean.errorMsg));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
			Log.e(TAG, "onSuccess Error Msg:" + e.getMessage());
            request.mListener.OnComplete(action, new Bean("1", "加载失败，请重试"));
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "onSuccess Error Msg:" + e.getMessage());
			request.mListener.OnComplete(action, new Bean("1", "加载失败，请重试"));
		}
	}
}
