/*
 * A position with coordinates kept as strings; Serializable lets it travel in an Intent or Bundle.
 */
package com.zalvanex.worker.model;

import java.io.Serializable;

public class VOPosition implements Serializable {
	public String latitude;
	public String longitude;
	public String address;
}
