package com.example.ottweb.webapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.R;
import com.example.ottweb.TestServer;
import com.example.ottweb.service.music.MusicService;
import com.xmxgame.pay.TVPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The market's pay bridge "ShafaPay" as the page calls it: internal://js/ShafaPay/pay/<order>
 * through MainActivity's WebViewClient; the pay SDK stand-in answers unpaid unless the test says.
 */
@RunWith(RobolectricTestRunner.class)
public class ShafaPayApiTest {
    /**
     * The return URL that bridges load after a successful payment; tests compare it with the
     * WebView's last loaded URL.
     */
    static final String RETURN_URL = "http://127.0.0.1/gd-hd/ordered.jsp";

    private ActivityController<MainActivity> mMain;
    private WebView mWebView;

    /** MainActivity with its music service bound, as the pay tests share it. */
    static ActivityController<MainActivity> startMain() {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // The MusicService binding must be in place before setup() runs, since MainActivity binds
        // to it while starting. Returning the controller lets tests take the activity down in
        // tearDown.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static WebView webView(MainActivity main) {
        // The page's WebView is the first child of rl_webview_content.
        return (WebView) ((ViewGroup) main.findViewById(R.id.rl_webview_content)).getChildAt(0);
    }

    static void page(WebView webView, String path) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "internal://js/" + path);
        // Idling runs the toasts and page loads the bridge posts, so they can be asserted right
        // after.
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() {
        mMain = startMain();
        mWebView = webView(mMain.get());
    }

    @After
    public void tearDown() {
        mMain.pause().stop().destroy();
    }

    // Job 1: the order goes to the pay SDK; unpaid, cancelled and paid answers as the page sees them.
    @Test
    public void payReportsUnpaidCancelAndPaid() {
        String order = "ShafaPay/pay/{'name':'会员','price':'9.9','out_trade_no':'T1','returnUrl':'" + RETURN_URL + "'}";
        page(mWebView, order);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // A result of -1 gives the cancel toast, and 11 gives success, which also loads returnUrl.
        TVPayment.setTestResult(-1);
        page(mWebView, order);
        assertEquals("订购取消", ShadowToast.getTextOfLatestToast());

        TVPayment.setTestResult(11);
        page(mWebView, order);
        assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RETURN_URL, shadowOf(mWebView).getLastLoadedUrl());
    }

    // An order that is not JSON is only logged: no payment, no toast, the page stays.
    @Test
    public void unparsableOrderIsOnlyLogged() {
        // The toast count and URL are taken before the call, so equality afterwards proves the bad
        // order caused neither.
        int toasts = ShadowToast.shownToastCount();
        String url = shadowOf(mWebView).getLastLoadedUrl();
        page(mWebView, "ShafaPay/pay/name=vip");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(url, shadowOf(mWebView).getLastLoadedUrl());
    }
}
