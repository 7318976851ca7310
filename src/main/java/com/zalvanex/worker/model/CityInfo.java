/*
 * Wraps a single CityBean in its own object.
 */
package com.zalvanex.worker.model;

public class CityInfo {
	public CityBean city;

	public CityInfo(CityBean city) {
		this.city = city;
	}
}
