// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (not on any reachable registry).
package com.tencent.mm.sdk.modelbase;

/** 微信返回结果 */
public class BaseResp {

	/** 0 成功，-2 用户取消 */
	public int errCode;
}
