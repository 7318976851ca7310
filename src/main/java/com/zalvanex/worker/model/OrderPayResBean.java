/*
 * Reply of request 4, whose data carries the pay order.
 */
package com.zalvanex.worker.model;

import com.zalvanex.framework.model.Bean;

public class OrderPayResBean extends Bean {
	public OrderPayBean data;
}
