/*
 * Request 4's pay-order data; its four fields match AliPayNew.pay's last four arguments.
 */
package com.zalvanex.worker.model;

public class OrderPayBean {
	public String out_trade_no;
	public String notify_url;
	public String partner;
	public String seller_id;
}
