// Stand-in for the WeChat SDK's request type (only named by PayActivity's callback).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
