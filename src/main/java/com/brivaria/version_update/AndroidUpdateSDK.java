/*
 * Lazily creates one shared instance and stores the application context of whatever context init
 * receives, so an activity passed in is not itself stored.
 */
package com.brivaria.version_update;

import android.content.Context;

/**
 * Holds the application context for the update screens.
 */
public class AndroidUpdateSDK {
    private static AndroidUpdateSDK instance;
    private Context context;

    public static synchronized AndroidUpdateSDK getInstance() {
        if (instance == null) {
            instance = new AndroidUpdateSDK();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
