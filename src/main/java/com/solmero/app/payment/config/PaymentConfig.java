/*
 * Process-wide switches turned on from a builder's otherMessage. The update endpoint is chosen
 * from testMode.
 */
package com.solmero.app.payment.config;

/**
 * 0000-sdk异常
 * 0001-网络异常
 * 0002-参数异常
 * 0003-Handler异常
 * 0004-渠道异常
 * 0005-金额异常
 * 0006-订单号异常
 * 0007-用户ID异常
 * 0008-密码异常
 */
public class PaymentConfig {
	public static boolean testMode = false;
	public static boolean logEnabled = false;

	public PaymentConfig() {
	}

	/**
	 * testMode is read on every call, so enabling it affects all later update checks.
	 */
	public static String getUpdateUrl() {
		if (testMode) {
			return "http://203.0.113.10:8080/payapi/api/sdk/isupdate";
		} else {
			return "http://pay.example/payapi/api/sdk/isupdate";
		}
	}
}
