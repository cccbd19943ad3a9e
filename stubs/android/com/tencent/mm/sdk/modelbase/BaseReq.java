// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the payment SDK (not served): a request
// to the payment app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
