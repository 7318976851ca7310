/*
 * Posts a JSON object to a service route with HttpURLConnection on the calling thread and returns
 * the reply parsed as JSON. Any failure, from connecting to parsing, is logged and turned into
 * null, and the connection is always closed in finally.
 */
package com.zalvanex.worker.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zalvanex.worker.net.GateWay;

import org.json.JSONObject;

/**
 * Synchronous JSON post to the service; call it off the main thread.
 */
public class SendData {

	/** The reply as JSON, or null when the post or the reply fails. */
	public static JSONObject postData(Context context, String path, JSONObject data) {
		HttpURLConnection conn = null;
		try {
			// path is appended to BASE_URL as written, the same way GateWay appends its routes.
			conn = (HttpURLConnection) new URL(GateWay.BASE_URL + path).openConnection();
			// Allows 30 seconds each for connecting and for reading; a slower server makes the
			// call return null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// A null data throws inside the try and so also yields null.
			out.write(data.toString().getBytes("UTF-8"));
			out.close();
			// An HTTP status of 400 or above makes getInputStream throw, so an error reply's body
			// is never parsed.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop; the bytes collect in
			// buf until then.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			// The body must be one JSON object; an array or plain text fails here and returns
			// null.
			return new JSONObject(buf.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("SendData", "postData failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
