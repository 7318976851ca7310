/*
 * Builds a route URL from the device's saved coordinates and an order's VOPosition, and loads it
 * in a full-screen WebView. For example, start "a,b" and destination "c,d" load ROUTE_URL +
 * "a,b%3Bc,d".
 */
package com.zalvanex.worker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvanex.worker.model.VOPosition;
import com.zalvanex.worker.utils.SPUtils;

/**
 * 全屏网页：显示从我的位置到订单地址的路线
 */
public class FullScreenWebViewActivity extends AppCompatActivity {
	private static final String ROUTE_URL = "https://www.openstreetmap.org/directions?route=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_web_view);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());

		// The position is passed under its class name; without it the destination part of the URL
		// is empty.
		VOPosition position = (VOPosition) getIntent().getSerializableExtra(VOPosition.class.getName());
		// 我的位置由首页定位时保存，没有时由地图页面自行选择起点
		String myLat = SPUtils.getString(this, "deviceInfo", "latitude");
		String myLng = SPUtils.getString(this, "deviceInfo", "longitude");
		String from = myLat != null && myLng != null ? myLat + "," + myLng : "";
		String to = position != null ? position.latitude + "," + position.longitude : "";
		// "%3B" is a URL-encoded semicolon separating start and destination; a missing side leaves
		// that side of the separator empty.
		webView.loadUrl(ROUTE_URL + from + "%3B" + to);
	}
}
