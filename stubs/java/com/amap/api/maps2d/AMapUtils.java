// Stand-in for the AMap map SDK's distance helper: great-circle distance through the platform's Location.distanceBetween.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;

public class AMapUtils {
	/** Distance in metres between two points. */
	public static float calculateLineDistance(LatLng from, LatLng to) {
		float[] result = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
		return result[0];
	}
}
