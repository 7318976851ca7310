/*
 * Immutable record of one cash movement; the constructor sets every field and only getters follow.
 */
package com.zalvanex.worker.classes;

/**
 * A row of the cash history: a recharge (type 1) or a withdrawal (type 4) and its status.
 */
public class CashHistory {
	private String name;
	private String total_amount;
	private String time;
	private int type;
	/**
	 * status is the server's number, stored as given and not checked here.
	 */
	private int status;

	public CashHistory(String name, String total_amount, String time, int type, int status) {
		this.name = name;
		this.total_amount = total_amount;
		this.time = time;
		this.type = type;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}
}
