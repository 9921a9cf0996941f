/*
 * Tests MainActivity's links to outside services by passing in AIDL Stub objects written in the
 * test. bind() registers a component and intent filter for the service action in the shadow
 * package manager, maps the package-scoped intent to the stub, then runs the activity's own bind
 * method by reflection. The TCL test skips binding: it calls onServiceConnected itself and swaps
 * the activity's mTclServiceConnection field. Work the stubs trigger before connecting runs once
 * the main looper is idled. Each test starts its own MainActivity through
 * ShafaPayApiTest.startMain and destroys it afterwards.
 */
package com.example.ottweb.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.service.connection.AppOperateServiceConnection;
import com.example.ottweb.service.connection.TclServiceConnection;
import com.ihome.android.market2.aidl.AppOperateAidl;
import com.ott.plugin.service.IMyService;
import com.tcl.usercenter.aidl.IUserCenterListener;
import com.tcl.usercenter.aidl.IUserCenterService;

import io.reactivex.observers.TestObserver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The operators' services, each through a binder the test implements in place of the other
 * program's service, connected the way the system would connect it.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorServicesTest {
    private static final String RETURN_URL = ShafaPayApiTest.RETURN_URL;
    /**
     * Any component serves here; only its package name must match the setPackage in bind().
     */
    private static final ComponentName SERVICE = new ComponentName("operator", "operator.Service");

    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;
    private WebView mWebView;

    @Before
    public void setUp() {
        mMain = ShafaPayApiTest.startMain();
        mActivity = mMain.get();
        mWebView = ShafaPayApiTest.webView(mActivity);
    }

    @After
    public void tearDown() {
        // Running the full lifecycle down to destroy lets the activity release its bindings before
        // the next test.
        mMain.pause().stop().destroy();
    }

    /** Lets the action resolve to the stand-in binder, then binds as MainActivity's start path does. */
    private void bind(String action, String bindMethod, IBinder binder) {
        shadowOf(mActivity.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(action));
        // The mapping only answers an intent equal to this action plus this package, so the
        // activity's bind method must build exactly that intent.
        shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(SERVICE.getPackageName()), SERVICE, binder);
        // The method is found by name at run time, so renaming it breaks this test only when it
        // runs, not when it compiles.
        ReflectionHelpers.callInstanceMethod(mActivity, bindMethod);
    }

    /** The vendor's user center: logs in when asked; a payment is not made. */
    private static class UserCenter extends IUserCenterService.Stub {
        /**
         * Set only by addListener; the other methods call it, so addListener must come before
         * them.
         */
        IUserCenterListener listener;
        boolean loggedIn;
        String trade;

        @Override
        public void addListener(IUserCenterListener l, String appId) {
            listener = l;
        }

        @Override
        public void getUserDetailInfo(String appId) throws android.os.RemoteException {
            // The user detail depends on loggedIn: an empty object before login, an object with
            // huan_id after.
            listener.userDetail(loggedIn ? "{\"huan_id\":\"H1\"}" : "{}");
        }

        @Override
        public void userLogin(String appId, String packageName, boolean showUi, String extra) throws android.os.RemoteException {
            loggedIn = true;
            // Login succeeds at once and is reported on the same call, so a pay call that triggers
            // login sees the result before it returns.
            listener.onLoginSuccess();
        }

        @Override
        public void userPayAndLogin(String appId, String tradeJson, String a, String b) throws android.os.RemoteException {
            trade = tradeJson;
            // Keeps the trade JSON for the test to inspect and always reports failure, so no
            // payment completes.
            listener.onPayFail("unpaid", "", "");
        }
    }

    // Job 3: TCLPay logs in first (then reloads the page's returnUrl), a login before the service
    // connects fails; logged in, it pays.
    @Test
    public void tclPayLogsInThenPays() throws Exception {
        UserCenter center = new UserCenter();
        // The connection is given the stub directly through onServiceConnected, not through
        // bindService.
        TclServiceConnection connection = new TclServiceConnection(true);
        connection.onServiceConnected(SERVICE, center);
        mActivity.mTclServiceConnection = connection;
        TclPayApi tcl = new TclPayApi(mActivity);
        String order = "{'outTradeNo':'TCL1','totalAmount':'3','productName':'会员','returnUrl':'" + RETURN_URL + "'}";

        // A fresh connection that never connected: pay tries to log in, fails and shows the
        // login-failure toast.
        mActivity.mTclServiceConnection = new TclServiceConnection(true);
        tcl.pay(order);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        mActivity.mTclServiceConnection = connection;
        // Connected but not logged in: pay logs in and reloads the order's returnUrl instead of
        // paying.
        tcl.pay(order);
        assertEquals(RETURN_URL, shadowOf(mWebView).getLastLoadedUrl());
        assertTrue(connection.isLogin());

        // Now logged in, pay goes to userPayAndLogin. The order's outTradeNo is sent as
        // out_trade_no together with the app's package name, and the stub's failure shows as a
        // toast.
        tcl.pay(order);
        JSONObject trade = new JSONObject(center.trade);
        assertEquals("TCL1", trade.getString("out_trade_no"));
        assertEquals(mActivity.getPackageName(), trade.getString("app_pkgname"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    /** The operator's order plug-in: authenticates, and records the order it is given. */
    private static class OrderPlugin extends IMyService.Stub {
        String order;

        @Override
        public String Authentication(String request) {
            // A fixed success answer carrying the user token UT9 and client id C9.
            return "{\"RESULT\":\"0\",\"USERTOKEN\":\"UT9\",\"CLIENTID\":\"C9\"}";
        }

        @Override
        public String ValueAddedOrder(String request) {
            order = request;
            return "{\"RESULT\":\"0\",\"MESSAGE\":\"ok\"}";
        }
    }

    // Job 3: bound from the app's own start path, authentication asked before the service connects
    // is answered and stored; the page's monthOrder then orders with the stored token and goes to returnurl.
    @Test
    public void jiangsuAuthenticatesThenOrders() throws Exception {
        OrderPlugin plugin = new OrderPlugin();
        bind("com.ott.plugin.service.IMyService", "bindJiangsuOrderService", plugin);
        // Subscribed before the service has connected; the answer arrives only after the looper
        // runs the connection.
        TestObserver<AuthenticationResponse> auth = mActivity.mJiangsuOrderServiceConnection.getAuthenticationResponse().test();
        // Idling delivers the queued onServiceConnected, which runs the pending authentication and
        // emits its response.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C9", auth.values().get(0).getCLIENTID());

        // monthOrder must send the token stored from authentication (UT9) and the page's fee as
        // FEE, then load returnurl.
        ShafaPayApiTest.page(mWebView, "activity/monthOrder/{'callback':'cb','fee':'500','productid':'P1','returnurl':'" + RETURN_URL + "'}");
        JSONObject order = new JSONObject(plugin.order);
        assertEquals("UT9", order.getString("USERTOKEN"));
        assertEquals("500", order.getString("FEE"));
        assertEquals("订购成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(RETURN_URL, shadowOf(mWebView).getLastLoadedUrl());
    }

    // Job 3: the market service, bound from the app's own start path: its update check (asked
    // before it connects) and the update itself; an answer that is not JSON reads as a failed update.
    @Test
    public void appOperateChecksAndUpdates() throws Exception {
        // A one-element array so the anonymous stub reads a value the test can change after
        // binding.
        final String[] answer = {"{\"description\":\"已更新\"}"};
        bind("com.ihome.android.market2.aidl.AppOperateAidl", "bindAppOperateService", new AppOperateAidl.Stub() {
            @Override
            public boolean appUpdateCheck() {
                return true;
            }

            @Override
            public String appOperate(String request) {
                // Only an UPDATE request gets the answer; any other operation gets null.
                return request.contains("\"operate\":\"UPDATE\"") ? answer[0] : null;
            }
        });
        // The connection field is read by reflection under its name.
        AppOperateServiceConnection connection = ReflectionHelpers.getField(mActivity, "mAppOperateServiceConnection");
        // Subscribed before the service connects; idling on the next line lets the answer through.
        TestObserver<Boolean> check = connection.appUpdateCheck().test();
        shadowOf(Looper.getMainLooper()).idle();
        check.assertValue(true);
        // The answer's description becomes the result.
        connection.appOperate().test().assertValue("已更新");
        // An answer that is not JSON makes appOperate fall back to its failure text.
        answer[0] = "busy";
        connection.appOperate().test().assertValue("更新失败");
    }
}
