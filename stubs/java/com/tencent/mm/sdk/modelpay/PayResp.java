// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (not on any reachable registry).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信支付结果 */
public class PayResp extends BaseResp {

	public String prepayId;
}
