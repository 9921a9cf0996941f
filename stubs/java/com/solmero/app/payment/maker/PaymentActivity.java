/*
 * Stand-in for the payment plug-in's screen (the plug-in is a dex loaded at run time from the
 * payment vendor; it is billing and not available). It does not load the plug-in: it dismisses the
 * client's progress dialog, answers UNPAID through the PaymentBuilder's Handler with a
 * PaymentBuilderRequest, and finishes.
 */
package com.solmero.app.payment.maker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.conn.PaymentDexUpdata;

public class PaymentActivity extends Activity {
    private static int payType;

    public static void setPayType(int type) {
        payType = type;
    }

    public static int getPayType() {
        return payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentDexUpdata.dismissProgress();
        Payment payment = (Payment) getIntent().getSerializableExtra("payment");
        PaymentBuilder builder = Payment.paymentBuilder;
        if (payment != null && builder != null && builder.getHandler() != null) {
            PaymentBuilderRequest request = new PaymentBuilderRequest(PaymentBuilderRequest.UNPAID,
                    builder.getDevOrderID(), "unpaid", 0);
            Payment.paymentBuilderRequest = request;
            Handler handler = builder.getHandler();
            handler.sendMessage(handler.obtainMessage(payType, request));
        }
        finish();
    }
}
