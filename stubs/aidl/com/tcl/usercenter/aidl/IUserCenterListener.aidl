// Stand-in contract for the callbacks of the TV vendor's user-center service (login, pay, user detail).
package com.tcl.usercenter.aidl;

interface IUserCenterListener {
    void isUserLogin(boolean isLogin);
    void onAutoLoginSuccess(String tcltoken);
    void onAutoLoginFail();
    void onEditAddressFinish();
    void onGetAddressFail(String reason);
    void onGetAddressSuccess(String address);
    void onLoginFail();
    void onLoginSuccess();
    void onLogoutFail();
    void onLogoutSuccess();
    void onMemberExpires(String description);
    void onPayFail(String reason, String payType, String tradeNo);
    void onPayQRCodeFail(String reason, String payType, String tradeNo);
    void onPayQRCodeSuccess(String qrUrl, String payType, String tradeNo);
    void onPaySuccess(String payType, String tradeNo);
    void userDetail(String userInfo);
}
