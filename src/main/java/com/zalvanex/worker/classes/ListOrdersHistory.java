/*
 * Immutable row that keeps both the numeric id and the order-number string, plus the name, time
 * and status number.
 */
package com.zalvanex.worker.classes;

/**
 * An order this worker took, in the work history.
 */
public class ListOrdersHistory {
	private int id;
	private String orderNo;
	private String name;
	private String time;
	private int status;

	/**
	 * Values are stored as given; nothing is validated or parsed here.
	 */
	public ListOrdersHistory(int id, String orderNo, String name, String time, int status) {
		this.id = id;
		this.orderNo = orderNo;
		this.name = name;
		this.time = time;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}
}
