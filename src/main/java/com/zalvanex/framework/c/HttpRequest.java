/*
 * Base for request classes that post form parameters and hand JSON replies to a RequestListener.
 * paramTolist turns a Bundle into name/value pairs for the subclass's getParams. doPost sends them
 * with an action code and the class to parse into. A JsonResponseHandler tied to this request
 * reports back through mListener, which must be set before the reply arrives. Every request shares
 * one static client with a 30-second timeout.
 */
package com.zalvanex.framework.c;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zalvanex.framework.d.RequestListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public abstract class HttpRequest {
public static final String BASE_URL_NEW = "http://test.wx.servicehub.example/index.php?r=";

    private static final String TAG = "HttpReq";
    public static Context context;
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	protected RequestListener mListener;

	static {
		client.setTimeout(30000);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
    	return "http://wx.servicehub.example/index.php?r="+relativeUrl;
    }

    public static String getUrlEncord(String param){
    	// On an encoding error the input string is returned unencoded.
    	try {
			param = URLEncoder.encode(param, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return param;
    }
	protected <T> void doPost(int sourceton, String relativeUrl, final RequestParams params, final Class<T> clazz) {
		Log.i("httpreq","url:"+relativeUrl+" params: "+params.toString());
		String url = getAbsoluteUrl(relativeUrl);
		// The handler keeps this request so that it can reach mListener when the reply comes.
		JsonResponseHandler handler = new JsonResponseHandler(this, sourceton, clazz);

		client.post(url, params, handler);
	}
    /**
     * Stores the application context of the given one in a static field, shared by every instance
     * and kept after this call returns, so no activity is kept with it.
     */
    protected void execute(Context context,int sourceton,Bundle params){
    	HttpRequest.context = context.getApplicationContext();
    }
    
    protected abstract RequestParams getParams(BasicNameValuePair[] params);
    
    
    protected RequestParams paramTolist(Bundle params){
    	Set<String> set = params.keySet();
    	// Each value is read with getString, so a non-String value becomes null in its pair. A
    	// Bundle holding only one string entry gives a one-element array, while an empty Bundle
    	// passes null rather than an empty array.
    	int i = set.size();
    	if(i>0){
    		BasicNameValuePair[] b = new BasicNameValuePair[i];
    		i = 0;
    		for(String key:set){
    			b[i] = new BasicNameValuePair(key, params.getString(key));
    			i++;
    		}
    		return getParams(b);
    	}
    	return getParams(null);
    }
}
