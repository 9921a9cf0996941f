/*
 * Exposes string storage to the page under the JS name save, passing each saveString and getString
 * call through to SharedPreferencesUtils.
 */
package com.example.ottweb.webapi;

import com.example.ottweb.data.SharedPreferencesUtils;

/**
 * {@link BaseApi}
 * produce: 保存当前app的数据
 */
public class SaveApi extends BaseApi {

  @Override
  protected String getJsName() {
    return "save";
  }

  public void saveString(String key, String value) {
    SharedPreferencesUtils.saveString(key, value);
  }

  public String getString(String key, String defaultValue) {
    return SharedPreferencesUtils.getString(key, "");
  }
}
