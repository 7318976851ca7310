// Stand-in for the WeChat SDK's response type, as PayActivity's callback reads it.
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode and errStr exist here, while WeChat's BaseResp also carries transaction and openId.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
