/*
 * Starts AMapService whenever this receiver gets a broadcast, so any broadcast it is registered
 * for can bring up periodic location reporting.
 */
package com.zalvanex.worker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvanex.worker.services.AMapService;

public class AMapReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i= new Intent(context,AMapService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.startService(i);
	}

}
