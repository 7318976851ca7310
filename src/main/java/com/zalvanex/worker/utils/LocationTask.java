/*
 * Wraps AMap's location proxy in one app-wide instance. A caller sets its listener and calls
 * startSingleLocate, then gets either a filled PositionEntity or an error callback. The proxy is
 * created lazily and held until onDestroy, which unregisters and destroys it so the next start
 * builds a new one. Only one listener is kept, so a later setOnLocationGetListener replaces the
 * earlier one.
 */
package com.zalvanex.worker.utils;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * One location fix on request, handed to the listener as a PositionEntity. onDestroy releases the
 * location service; the next startSingleLocate takes it again.
 */
public class LocationTask implements AMapLocationListener {
	/**
	 * One per process, created by the first getInstance.
	 */
	private static LocationTask instance;
	private Context mContext;
	private LocationManagerProxy mProxy;
	private OnLocationGetListener mListener;

	private LocationTask(Context context) {
		// The application context is kept instead of the caller's, so the singleton does not hold
		// an Activity.
		mContext = context.getApplicationContext();
	}

	public static LocationTask getInstance(Context context) {
		if (instance == null) {
			instance = new LocationTask(context);
		}
		// Later calls ignore their context and return the first instance.
		return instance;
	}

	public void setOnLocationGetListener(OnLocationGetListener listener) {
		mListener = listener;
	}

	public void startSingleLocate() {
		if (mProxy == null) {
			mProxy = LocationManagerProxy.getInstance(mContext);
		}
		// Each call registers this object with the proxy for the "lbs" provider; results arrive in
		// onLocationChanged(AMapLocation).
		mProxy.requestLocationData("lbs", -1, 10, this);
	}

	public void onDestroy() {
		if (mProxy != null) {
			mProxy.removeUpdates(this);
			mProxy.destroy();
		}
		// Cleared even when already null, so calling onDestroy twice does no harm and the next
		// start recreates the proxy.
		mProxy = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Without a listener the fix is dropped, and no error is reported either.
		if (mListener == null) {
			return;
		}
		// Exactly 0,0 counts as no fix: latitude 0 with longitude 0 reports an error, while 0 with
		// 1 passes through.
		if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
			mListener.onLocationGetError();
			return;
		}
		PositionEntity entity = new PositionEntity();
		entity.latitue = location.getLatitude();
		entity.longitude = location.getLongitude();
		entity.address = location.getAddress();
		entity.city = location.getCity();
		entity.cityCode = location.getCityCode();
		entity.country = location.getCountry();
		entity.province = location.getProvince();
		entity.district = location.getDistrict();
		entity.road = location.getRoad();
		entity.street = location.getStreet();
		mListener.onLocationGet(entity);
	}

	@Override
	public void onLocationChanged(Location location) {
	}
}
