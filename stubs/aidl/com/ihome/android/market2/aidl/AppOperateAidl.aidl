// Stand-in contract for the operator market's app service (bound by action
// "com.ihome.android.market2.aidl.AppOperateAidl"): update check and app operation.
package com.ihome.android.market2.aidl;

interface AppOperateAidl {
    boolean appUpdateCheck();
    String appOperate(String requestJson);
}
