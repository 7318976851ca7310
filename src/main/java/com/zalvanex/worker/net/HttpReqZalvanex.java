/*
 * Turns numbered requests into form POSTs on the framework's HttpRequest. execute picks the route
 * and the reply bean class by number and hands them to doPost, and getParams converts the
 * name-value pairs into loopj RequestParams. The listener comes from the constructor.
 */
package com.zalvanex.worker.net;

import android.content.Context;
import android.os.Bundle;

import com.zalvanex.framework.c.HttpRequest;
import com.zalvanex.framework.d.RequestListener;
import com.zalvanex.worker.model.CitylistBean;
import com.zalvanex.worker.model.OrderPayResBean;
import com.zalvanex.worker.model.UpdateInfoRes;
import com.loopj.android.http.RequestParams;

import org.apache.http.message.BasicNameValuePair;

/**
 * The app's form requests: 3 the latest version, 4 a new pay order, 5 the opened cities.
 */
public class HttpReqZalvanex extends HttpRequest {

	/**
	 * mListener belongs to the base class; the constructor only stores it.
	 */
	public HttpReqZalvanex(RequestListener listener) {
		mListener = listener;
	}

	@Override
	public void execute(Context context, int sourceton, Bundle params) {
		// The base execute runs first for every number, including the ones this switch ignores.
		super.execute(context, sourceton, params);
		// Only 3, 4 and 5 send anything; any other number falls to default and no request is made
		// here.
		switch (sourceton) {
		case 3:
			doPost(sourceton, "version/latest", paramTolist(params), UpdateInfoRes.class);
			break;
		case 4:
			doPost(sourceton, "pay/createOrder", paramTolist(params), OrderPayResBean.class);
			break;
		case 5:
			doPost(sourceton, "city/openList", paramTolist(params), CitylistBean.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected RequestParams getParams(BasicNameValuePair[] params) {
		// A null array yields empty params instead of failing; each pair is copied by name and
		// value, in array order.
		RequestParams rp = new RequestParams();
		if (params != null) {
			for (BasicNameValuePair p : params) {
				rp.put(p.getName(), p.getValue());
			}
		}
		return rp;
	}
}
