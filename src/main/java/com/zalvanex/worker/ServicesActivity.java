/*
 * Shows the customer-service screen. A button hands the hotline number to the phone's dialer, and
 * the action-bar arrow closes the screen. onCreate wires the button to onClick, and
 * onOptionsItemSelected handles the arrow.
 */
package com.zalvanex.worker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

/**
 * 客服：显示客服热线，点击拨打
 */
public class ServicesActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String CONTENT_KEFU = "4000000000";

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_call) {
			// ACTION_DIAL only fills the number into the dialer, so the user still confirms the
			// call and no call permission is needed; the tel: prefix marks the URI as a phone
			// number.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CONTENT_KEFU)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services);
		// getSupportActionBar is used without a null check, so the activity's theme must supply an
		// action bar.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		getSupportActionBar().setTitle("客服");
		findViewById(R.id.btn_call).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow arrives as android.R.id.home; finishing returns to the previous screen,
			// and the super call still decides the returned value.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
