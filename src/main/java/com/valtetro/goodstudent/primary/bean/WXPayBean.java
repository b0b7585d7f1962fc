/*
 * Holds the unified order reply for a WeChat payment. It carries the trade number plus the app id,
 * partner id, prepay id, nonce, timestamp and signature used to build the payment request. Every
 * field is read-only here.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 微信统一下单的结果（weixin/unifyOrder），字段填入 PayReq
 */
public class WXPayBean {
	private String outTradeNo;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
