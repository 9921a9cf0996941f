/*
 * Entry point for starting a payment flow. The constructor works out where the plugin jar and its
 * output directory live, using a session id kept in PaymentPrefs. Each call* method records a pay
 * type on PaymentActivity, validates the builder against that type, and stores the builder in the
 * static paymentBuilder so later steps can reach it. It then hands this object to
 * PaymentDexUpdata, which refreshes the plugin if needed and opens PaymentActivity. The static
 * builders are shared by every instance until callDestroy releases them.
 */
package com.solmero.app.payment.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.config.PaymentConfig;
import com.solmero.app.payment.conn.PaymentDexUpdata;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.util.PaymentUtilsEx;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class Payment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static and shared by all instances: each successful call* overwrites it with the latest
	 * builder, and callDestroy clears it.
	 */
	public static PaymentBuilder paymentBuilder;
	public static PaymentBuilderRequest paymentBuilderRequest;
	/**
	 * Repointed by PaymentDexUpdata.checkUpdate when the plugin is refreshed, so its value can
	 * change after construction.
	 */
	public File dexInputFile = null;
	public File dexOutputFile = null;
	/**
	 * Only set to true when the constructor gets a non-null Context; every call* method returns at
	 * once while it is false.
	 */
	private boolean isInitSucc = false;

	/**
	 * 构造方法(必须传入有效的Context，初始化报错时，其他调用方法无效)
	 * 
	 * @param context
	 */
	public Payment(Context context) {
		if (context == null) {
			isInitSucc = false;
			System.err.println("错误码:0000");
		} else {
			isInitSucc = true;

			PaymentPrefs sp = new PaymentPrefs(context);
			// The session id picks the directory names. With no stored value it is 0, giving the
			// dirs "index0" and "outdex0".
			long sessionId = sp.getLong("time", 0);

			dexInputFile = new File(context.getDir("index" + String.valueOf(sessionId), Context.MODE_PRIVATE), "PaymentRealDex.jar");
			dexOutputFile = context.getDir("outdex" + String.valueOf(sessionId), Context.MODE_PRIVATE);
			// Writes back the value just read, so a first run stores 0 as its session id.
			sp.putLong("time", sessionId);
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure reports its code and returns false. A
	 * null Context can only print its code because there is nothing to show a toast on. The
	 * per-type checks read the pay type the caller set just before, so that must happen first.
	 */
	private boolean checkParams(Context context, PaymentBuilder builder) {
		if (context == null) {
			System.err.println("错误码:0000");// sdk异常
			return false;
		}
		if (!isNetworkAvailable(context)) {
			PaymentUtilsEx.showToast(context, "错误码:0001");// 网络异常
			return false;
		}
		if (builder == null) {
			PaymentUtilsEx.showToast(context, "错误码:0002");// 参数异常
			return false;
		}
		if (builder.getHandler() == null) {
			PaymentUtilsEx.showToast(context, "错误码:0003");// Handler异常
			return false;
		}
		String channelID = builder.getChannelID();
		if (channelID == null || channelID.trim().length() == 0) {
			PaymentUtilsEx.showToast(context, "错误码:0004");// 渠道异常
			return false;
		}
		// Type 0 needs an order id, type 1 a positive amount, and type 3 a positive amount, user
		// id and password. Type 2, and any other value, passes with only the common checks.
		switch (PaymentActivity.getPayType()) {
		case 0:// 校验订单
			if (builder.getDevOrderID() == null || builder.getDevOrderID().trim().length() == 0) {
				PaymentUtilsEx.showToast(context, "错误码:0006");// 订单号异常
				return false;
			}
			break;
		case 1:// 开始支付
			float payMoney = builder.getPayMoney();
			if (payMoney <= 0) {
				PaymentUtilsEx.showToast(context, "错误码:0005");// 金额异常
				return false;
			}
			break;
		case 3:// VB支付
			payMoney = builder.getPayMoney();
			if (payMoney <= 0) {
				PaymentUtilsEx.showToast(context, "错误码:0005");// 金额异常
				return false;
			}
			if (builder.getUserID() == null || builder.getUserID().trim().length() == 0) {
				PaymentUtilsEx.showToast(context, "错误码:0007");// 用户ID异常
				return false;
			}
			if (builder.getUserPassword() == null || builder.getUserPassword().trim().length() == 0) {
				PaymentUtilsEx.showToast(context, "错误码:0008");// 密码异常
				return false;
			}
			break;
		}
		// These flags are only ever set to true here, never back to false. Once a call enables
		// test mode, it stays on for the rest of the process.
		JSONObject otherMessage = builder.getOtherMessage();
		if (otherMessage != null && otherMessage.optBoolean("isOpenTest")) {
			PaymentConfig.testMode = true;
			PaymentUtilsEx.log("开启测试连接");
		}
		if (otherMessage != null && otherMessage.optBoolean("isOpenLog")) {
			PaymentConfig.logEnabled = true;
			PaymentUtilsEx.log("开启后台打印");
		}
		return true;
	}

	/**
	 * Returns true whenever getActiveNetworkInfo returns an object. The network's connection state
	 * is not examined further.
	 */
	private boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 校验订单
	 * 
	 * @param context
	 * @param builder
	 */
	public void callCheck(Context context, PaymentBuilder builder) {
		// The pay type is set before the init check, so it changes even when the call returns
		// early. checkParams needs it in place to choose its rules.
		PaymentActivity.setPayType(0);
		if (!isInitSucc) {
			return;
		}

		if (!checkParams(context, builder)) {
			return;
		}

		// Stored only after validation passes, so a rejected call leaves the previous builder in
		// place.
		Payment.paymentBuilder = builder;// 传递配置数据

		PaymentDexUpdata updater = new PaymentDexUpdata(context, this);
		updater.setChannelId(builder.getChannelID());
		updater.setLoadPluginIndex(builder.getLoadPluginIndex());
		updater.start(false);
	}

	/**
	 * 释放资源
	 */
	public void callDestroy() {
		// Each builder gets its own callDestroy before the static reference is dropped. Calling
		// this twice is harmless because of the null checks.
		if (paymentBuilder != null) {
			paymentBuilder.callDestroy();
			paymentBuilder = null;
		}
		if (paymentBuilderRequest != null) {
			paymentBuilderRequest.callDestroy();
			paymentBuilderRequest = null;
		}
	}

	/**
	 * VB支付
	 * 
	 * @param context
	 * @param builder
	 */
	public void callPayVB(Context context, PaymentBuilder builder) {
		// Type 3 makes checkParams also require a user id and password, besides a positive amount.
		PaymentActivity.setPayType(3);
		if (!isInitSucc) {
			return;
		}

		if (!checkParams(context, builder)) {
			return;
		}

		Payment.paymentBuilder = builder;// 传递配置数据

		PaymentDexUpdata updater = new PaymentDexUpdata(context, this);
		updater.setChannelId(builder.getChannelID());
		updater.setLoadPluginIndex(builder.getLoadPluginIndex());
		updater.start(false);
	}

	/**
	 * 开始支付
	 * 
	 * @param context
	 * @param builder
	 */
	public void callStart(Context context, PaymentBuilder builder) {
		// Type 1 makes checkParams require a positive amount.
		PaymentActivity.setPayType(1);
		if (!isInitSucc) {
			return;
		}

		if (!checkParams(context, builder)) {
			return;
		}

		Payment.paymentBuilder = builder;// 传递配置数据

		PaymentDexUpdata updater = new PaymentDexUpdata(context, this);
		updater.setChannelId(builder.getChannelID());
		updater.setLoadPluginIndex(builder.getLoadPluginIndex());
		updater.start(true);
	}

	/**
	 * 获取sdk版本号
	 * 
	 * @param context
	 * @param builder
	 */
	public void callVersionCode(Context context, PaymentBuilder builder) {
		// Type 2 has no case in checkParams, so only the common checks apply.
		PaymentActivity.setPayType(2);
		if (!isInitSucc) {
			return;
		}

		if (!checkParams(context, builder)) {
			return;
		}

		Payment.paymentBuilder = builder;// 传递配置数据

		PaymentDexUpdata updater = new PaymentDexUpdata(context, this);
		updater.setChannelId(builder.getChannelID());
		updater.setLoadPluginIndex(builder.getLoadPluginIndex());
		updater.start(false);
	}
}
