/*
 * Reply of request 5, whose data lists the opened cities.
 */
package com.zalvanex.worker.model;

import com.zalvanex.framework.model.Bean;

import java.util.ArrayList;

public class CitylistBean extends Bean {
	public ArrayList<CityBean> data;
}
