// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the payment SDK (not served): the
// answer to a request; errCode 0 done, -1 failed, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public String errStr;

	public abstract int getType();
}
