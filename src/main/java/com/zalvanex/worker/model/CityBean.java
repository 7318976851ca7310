/*
 * Holds a city's code, names and spelling in public fields. getIndex derives the letter a grouped
 * list uses, and selected is a flag that starts false.
 */
package com.zalvanex.worker.model;

/**
 * An opened city, or one of a city's service districts. pinyin is the city name's spelling, whose
 * initial is the list's index letter.
 */
public class CityBean {
	public String city_code;
	public String city_name;
	public String area_name;
	public String pinyin;
	private boolean selected;

	/** The upper-case initial of pinyin (else of city_name); "#" when both are empty. */
	public String getIndex() {
		// For example, pinyin "beijing" gives "B"; empty pinyin with city_name "x" gives "X"; null
		// pinyin and null city_name give "#".
		String s = pinyin != null && pinyin.length() > 0 ? pinyin : city_name;
		return s == null || s.length() == 0 ? "#" : s.substring(0, 1).toUpperCase();
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
