// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (not on any reachable registry).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 接收微信返回结果 */
public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
