/*
 * Tests the other pay bridges by calling their pay methods directly with the page's order JSON,
 * then reading the outcome from the latest toast or from the WebView's last loaded URL. Bridges
 * that open a pay screen start it for a result. answerFromScreen, or a direct onPayResult call,
 * returns that result together with mManager, a WebApiManager in which the bridge was registered
 * with addApi, so the request code reaches the right bridge. toast() runs the main looper and then
 * clears the toast record, so each assertion sees only the toast from the call just made. The
 * FeiLiPu tests wait for a screen started off the main thread and run PaymentDexUpdata
 * synchronously.
 */
package com.example.ottweb.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.example.ottweb.MainActivity;
import com.example.ottweb.activity.GuangdongPayActivity;
import com.renreria.gdpay.GDApi;
import com.renreria.gdpay.PayReq;
import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.conn.PaymentDexUpdata;
import com.solmero.app.payment.maker.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The other markets' pay bridges, called directly with the page's order. Pay screens answer through
 * BaseActivity.onPayResult with a WebApiManager where the bridge is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PayBridgesTest {
    private static final String RETURN_URL = ShafaPayApiTest.RETURN_URL;

    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;
    private WebView mWebView;
    private WebApiManager mManager;

    @Before
    public void setUp() {
        mMain = ShafaPayApiTest.startMain();
        mActivity = mMain.get();
        mWebView = ShafaPayApiTest.webView(mActivity);
        // The tests' own manager; only bridges added to it with addApi can receive onPayResult
        // answers.
        mManager = new WebApiManager(mActivity, mWebView);
    }

    @After
    public void tearDown() {
        mMain.pause().stop().destroy();
    }

    /** The toast shown since the last call, if any. */
    private static String toast() {
        // Toasts posted to the main looper are recorded only after it runs.
        ShadowLooper.idleMainLooper();
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing here means a later call that shows no toast returns null instead of this text.
        ShadowToast.reset();
        return text;
    }

    /** Runs the pay screen the bridge started and hands its result to onPayResult. */
    private void answerFromScreen(Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Only create() is run: the pay screen sets its result and finishes during onCreate, as
        // the next line asserts.
        Activity payScreen = Robolectric.buildActivity(screen, started.intent).create().get();
        assertTrue(payScreen.isFinishing());
        // The screen's own result code and data are handed back with the original request code, as
        // the system would deliver them.
        mActivity.onPayResult(started.requestCode, shadowOf(payScreen).getResultCode(),
                shadowOf(payScreen).getResultIntent(), mManager);
    }

    // Job 2: bridges whose SDK answers by callback report its unpaid answer.
    @Test
    public void sdkBridgesReportUnpaid() {
        AliPayApi ali = new AliPayApi();
        ali.setActivity(mActivity);
        ali.setWebView(mWebView);
        ali.pay("{'buyer':'u1','order_no':'A1','price':'3','product_id':'p1','product_name':'会员','callback_url':'http://127.0.0.1/n','returnUrl':'" + RETURN_URL + "'}");
        assertEquals("支付失败", toast());
        // A decimal price gives the same unpaid outcome as a whole one.
        ali.pay("{'buyer':'u1','order_no':'A2','price':'3.50','product_id':'p1','product_name':'会员','callback_url':'http://127.0.0.1/n','returnUrl':'" + RETURN_URL + "'}");
        assertEquals("支付失败", toast());

        LenovoApi lenovo = new LenovoApi();
        lenovo.setActivity(mActivity);
        lenovo.pay("{'trade_no':'L1','subject':'会员','total_fee':'3','body':'b','app_id':'a','returnUrl':'" + RETURN_URL + "'}");
        assertEquals("订购取消", toast());

        // KukaiPayApi and FeiLiPuPayApi are shared instances, so setActivity re-points them at
        // this test's activity.
        KukaiPayApi kukai = KukaiPayApi.getInstance();
        kukai.setActivity(mActivity);
        // The amount here is a JSON number, not a string as in the other orders.
        kukai.pay("{'appcode':'c','tradeid':'K1','productname':'会员','amount':3.5,'count':1,'Specialtype':'http://127.0.0.1/n'}");
        assertEquals("支付失败", toast());
    }

    // Job 2: pay screens (the store's and the province's) answer unpaid through onPayResult.
    @Test
    public void payScreensAnswerThroughOnPayResult() {
        DangBeiPayApi dangBei = new DangBeiPayApi(mActivity);
        // Registered before paying so that onPayResult can route the screen's answer to this
        // bridge.
        mManager.addApi(dangBei);
        dangBei.pay("{'PID':'1','Pname':'会员','Pprice':'3','order':'D1','returnUrl':'" + RETURN_URL + "'}");
        answerFromScreen(DangBeiPayActivity.class);
        assertEquals("支付失败", toast());

        GuangdongPayApi guangdong = new GuangdongPayApi(mActivity);
        mManager.addApi(guangdong);
        guangdong.pay("{'orderNo':'G1','returnUrl':'" + RETURN_URL + "'}");
        answerFromScreen(GuangdongPayActivity.class);
        assertEquals("支付失败", toast());
    }

    // Job 2: other programs' pay screens; each request code reaches its own bridge.
    @Test
    public void cashierResultsReachTheirBridge() {
        DamaiPayApi damai = new DamaiPayApi();
        damai.setActivity(mActivity);
        HubeiPayApi hubei = new HubeiPayApi(mActivity);
        mManager.addApi(damai);
        mManager.addApi(hubei);

        damai.pay("{'cashAmt':'300','chargingDuration':'30','tradeNo':'M1','returnUrl':'" + RETURN_URL + "'}");
        Intent cashier = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The cashier is opened by action, not by component, and the order's chargingDuration
        // string '30' arrives as the int extra 30.
        assertEquals("com.dravazo.pay.cashpay", cashier.getAction());
        assertEquals(30, cashier.getIntExtra("chargingDuration", 0));
        // Hubei's returnUrl differs from RETURN_URL, so the final URL check at the end can only
        // pass through Damai's success path.
        hubei.pay("{'totalFee':'3','fee':'3','unitPrice':'3','orderNo':'H1','returnUrl':'http://127.0.0.1/other'}");
        Intent gdPay = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The order number travels inside the PayReq parcelable under payreq.
        assertEquals("H1", ((PayReq) gdPay.getParcelableExtra("payreq")).getPayContent().getOrderInfo().getOrderNo());

        // GDApi.REQUESTCODE routes to the Hubei bridge; a resultCode extra of 2 produces the
        // cancel toast.
        mActivity.onPayResult(GDApi.REQUESTCODE, Activity.RESULT_OK, new Intent().putExtra("resultCode", 2), mManager);
        assertEquals("取消支付", toast());
        // Any code other than the success one shows the answer's message as the toast.
        mActivity.onPayResult(DamaiPayApi.REQUEST_CODE_PAY, Activity.RESULT_OK,
                new Intent().putExtra("payCashResult", "{'code':'E01','message':'余额不足'}"), mManager);
        assertEquals("余额不足", toast());
        // The success code N000000 makes Damai load its order's returnUrl.
        mActivity.onPayResult(DamaiPayApi.REQUEST_CODE_PAY, Activity.RESULT_OK,
                new Intent().putExtra("payCashResult", "{'code':'N000000'}"), mManager);
        assertEquals(RETURN_URL, shadowOf(mWebView).getLastLoadedUrl());
    }

    // Job 2: FeiLiPu's pay client checks the order, sets up its pay plug-in while a progress
    // dialog shows, opens the pay screen, and the answer comes back through the bridge's Handler.
    @Test
    public void feiLiPuChecksOrderThenPaysThroughPlugin() throws InterruptedException {
        FeiLiPuPayApi feiLiPu = FeiLiPuPayApi.getInstance();
        feiLiPu.setActivity(mActivity);
        // Without channelID the order check fails with error code 0004 and nothing further starts.
        feiLiPu.pay("{'payMoney':3,'orderID':'F1','returnUrl':'" + RETURN_URL + "'}");
        assertEquals("错误码:0004", toast());

        feiLiPu.pay("{'channelID':'c1','payMoney':3,'orderID':'F1','returnUrl':'" + RETURN_URL + "'}");
        // With channelID the plug-in setup begins, and a progress dialog is shown while it runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        long end = System.currentTimeMillis() + 20000;
        Intent screen;
        // The pay screen is started from another thread, so this polls in real time for up to 20
        // seconds instead of idling the looper.
        while ((screen = shadowOf(mActivity.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(PaymentActivity.class.getName(), screen.getComponent().getClassName());
        // Creating PaymentActivity sends its answer to the bridge's Handler; idling the main
        // looper runs that message, which closes the dialog and loads returnUrl.
        Robolectric.buildActivity(PaymentActivity.class, screen).create();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        assertEquals(RETURN_URL, shadowOf(mWebView).getLastLoadedUrl());
    }

    /** Runs FeiLiPu's plug-in update for payment with the update server's answer. */
    private PaymentDexUpdata update(Payment payment, String answer) {
        // postMessage is overridden so no request is sent: the given answer is returned as the
        // server's reply, and null stands for a server that can't be reached.
        PaymentDexUpdata update = new PaymentDexUpdata(mActivity, payment) {
            @Override
            public String postMessage(String path, List list) {
                return answer;
            }
        };
        // The running field is set by reflection and run() is called on the test thread, so the
        // update is finished and updateResult can be read as soon as this returns.
        ReflectionHelpers.setField(update, "running", true);
        update.run();
        return update;
    }

    // Job 2: FeiLiPu's plug-in is kept while it has the server's MD5 (one that begins with 0) or
    // the server can't be reached, and a download is kept only when it has that MD5.
    @Test
    public void feiLiPuPluginFollowsTheServersMd5() throws Exception {
        // The plug-in to download is a local file reached by its file: URI, so the download needs
        // no server.
        File served = new File(mActivity.getCacheDir(), "plugin.jar");
        Files.write(served.toPath(), "plugin-3".getBytes(StandardCharsets.UTF_8));
        String answer = "{\"ret\":\"0001\",\"sdkVersions\":[{\"filePath\":\"" + served.toURI()
                + "\",\"md5Str\":\"%s\"}]}";
        String md5 = "04bfc163cc2e124eb65c29aaee6b8ff2";
        Payment payment = new Payment(mActivity);
        // updateResult 1: the served file was downloaded with the matching MD5 and now sits in
        // dexInputFile.
        assertEquals(1, update(payment, String.format(answer, md5)).updateResult);
        assertEquals("plugin-3", new String(Files.readAllBytes(payment.dexInputFile.toPath()), StandardCharsets.UTF_8));
        // The same MD5 again gives 2 and keeps the file; a null answer (server unreachable) also
        // gives 2, and the file stays.
        assertEquals(2, update(payment, String.format(answer, md5)).updateResult);
        assertEquals(2, update(payment, null).updateResult);
        assertTrue(payment.dexInputFile.isFile());

        // An MD5 that the served bytes do not match: the download is not kept, so dexInputFile no
        // longer holds the served content.
        update(payment, String.format(answer, "053b0bc627327d291a29e9ab829bc866"));
        assertFalse(new String(Files.readAllBytes(payment.dexInputFile.toPath()), StandardCharsets.UTF_8).equals("plugin-3"));
    }
}
