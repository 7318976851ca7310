/*
 * Immutable list row holding the order's id, name, time and address, all set once by the
 * constructor.
 */
package com.zalvanex.worker.classes;

/**
 * An open order in the home list.
 */
public class ListOrders {
	private int id;
	private String name;
	private String time;
	private String address;

	/**
	 * id is an int; the other values are kept as the strings they arrive as.
	 */
	public ListOrders(int id, String name, String time, String address) {
		this.id = id;
		this.name = name;
		this.time = time;
		this.address = address;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}
}
