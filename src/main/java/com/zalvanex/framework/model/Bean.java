/*
 * Holds the error code and error message shared by every reply.
 */
package com.zalvanex.framework.model;

public class Bean {
	public String error;
	public String errorMsg;
	public Bean(){};
	public Bean(String error,String errorMsg){
		this.error=error;
		this.errorMsg=errorMsg;
	}
}
