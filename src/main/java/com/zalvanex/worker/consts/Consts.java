/*
 * Holds the order-status constants, each enum value carrying the server's status number in index.
 */
package com.zalvanex.worker.consts;

public class Consts {

	/**
	 * Order states by the server's status number.
	 */
	public enum OrderStaus {
		/** 已接单 */
		YIJIEDAN(2),
		/** 维修中 */
		WEIXIUZHONG(3);

		public final Integer index;

		OrderStaus(Integer index) {
			this.index = index;
		}
	}
}
