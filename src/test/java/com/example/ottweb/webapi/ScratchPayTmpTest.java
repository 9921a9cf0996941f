package com.example.ottweb.webapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.example.ottweb.MainActivity;
import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.maker.PaymentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchPayTmpTest {
    @Test
    public void handler() throws Exception {
        MainActivity main = ShafaPayApiTest.startMain().get();
        FeiLiPuPayApi f = FeiLiPuPayApi.getInstance();
        f.setActivity(main);
        f.pay("{'channelID':'c1','payMoney':3,'orderID':'F1','returnUrl':'http://x/ret'}");
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();
        Intent i = new Intent(main, PaymentActivity.class).putExtra("payment", new Payment(main));
        Robolectric.buildActivity(PaymentActivity.class, i).create();
        ShadowLooper.idleMainLooper();
        assertEquals("http://x/ret", shadowOf(ShafaPayApiTest.webView(main)).getLastLoadedUrl());
    }
}
