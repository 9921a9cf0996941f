// Stand-in contract for the TV vendor's user-center service (bound by action
// "com.tcl.usercenter.UserCenterService"): answers arrive through IUserCenterListener.
package com.tcl.usercenter.aidl;

import com.tcl.usercenter.aidl.IUserCenterListener;

interface IUserCenterService {
    void addListener(IUserCenterListener listener, String appId);
    void getUserDetailInfo(String appId);
    void userLogin(String appId, String packageName, boolean showUi, String extra);
    void userPayAndLogin(String appId, String tradeJson, String extra1, String extra2);
}
