/*
 * Event naming a JavaScript method to call, with its parameters as a JSON string.
 */
package com.example.ottweb.entity;

import android.text.TextUtils;

/**
 * 调取JS的实体类
 */
public class EventBusCallJSEntry extends EventBusBaseEntry {
	
	private String jsMethodName = null;
	private String paramsJson = null;
	
	public String getJsMethodName() {
		return jsMethodName;
	}
	public void setJsMethodName(String jsMethodName) {
		this.jsMethodName = jsMethodName;
	}
	public String getParamsJson() {
		// A null or empty value is replaced by "" and stored, so toString shows "" after the first
		// get.
		if (TextUtils.isEmpty(paramsJson)) {
			paramsJson = "";
		}
		return paramsJson;
	}
	public void setParamsJson(String paramsJson) {
		this.paramsJson = paramsJson;
	}
	@Override
	public String toString() {
		return "EventBusCallJSEntry [jsMethodName=" + jsMethodName
				+ ", paramsJson=" + paramsJson + "]";
	}
	
}
