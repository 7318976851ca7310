// Stand-in for the AMap location SDK's fix: a platform Location with its address parts.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String country;
	String province;
	String city;
	String district;
	String road;
	String street;
	String address;
	/**
	 * LocationManagerProxy never sets this in the stub, unlike AMap, which fills in the fix's city
	 * code.
	 */
	String cityCode = "";

	AMapLocation(Location location) {
		super(location);
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public String getStreet() {
		return street;
	}

	public String getAddress() {
		return address;
	}

	public String getCityCode() {
		return cityCode;
	}
}
