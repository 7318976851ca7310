/*
 * Every field, amounts and ids included, is a string, so values go out as the text given.
 */
package com.zalvanex.worker.model;

/**
 * What a pay order asks for, sent as request 4's form fields.
 */
public class OrderPayReqBean {
	public String subject;
	public String body;
	public String total_fee;
	public String pay_fee;
	public String order_id;
	public String order_type;
	public String amount;
	public String pay_type;
	public String coupons;
}
