// Stand-in for the AMap location SDK (a device service): answers from the platform LocationManager's last known fix, with its address from the platform Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationManagerProxy {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<AMapLocationListener> listeners = new CopyOnWriteArraySet<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Delivers one fix on the main thread: the newest last known fix of the platform providers, or
	 * one at latitude and longitude 0 with no address when there is none. The address lookup runs
	 * on the calling thread.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// Provider, minTime and minDistance are ignored, and each call brings at most one fix;
		// AMap keeps sending fixes until removeUpdates.
		listeners.add(listener);
		final AMapLocation fix = locate();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(fix);
				}
			}
		});
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String name : PROVIDERS) {
			Location l = manager == null ? null : manager.getLastKnownLocation(name);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best == null) {
			return new AMapLocation(new Location("lbs"));
		}
		AMapLocation fix = new AMapLocation(best);
		try {
			List<Address> found = new Geocoder(context).getFromLocation(
					best.getLatitude(), best.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				fix.country = a.getCountryName();
				fix.province = a.getAdminArea();
				fix.city = a.getLocality();
				fix.district = a.getSubLocality();
				fix.road = a.getThoroughfare();
				fix.street = a.getSubThoroughfare() != null ? a.getSubThoroughfare() : a.getThoroughfare();
				fix.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
			}
		} catch (Exception e) {
			// No geocoder service or no network: the fix goes out without its address.
		}
		return fix;
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}
}
