/*
 * Stand-in for the province operator's pay screen (its pay service is not available). Started for
 * a result with the page's order data; answers at once with a result code other than "0" (not
 * paid) and the message "支付失败", then finishes.
 */
package com.example.ottweb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.ottweb.webapi.GuangdongPayApi;

public class GuangdongPayActivity extends Activity {
    private static final String EXTRA_DATA = "data";

    public static Intent newIntent(Context context, String data) {
        Intent intent = new Intent(context, GuangdongPayActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(GuangdongPayApi.EXTRA_PAY_RESULT_CODE, "1");
        result.putExtra(GuangdongPayApi.EXTRA_PAY_RESULT_MESSAGE, "支付失败");
        setResult(RESULT_OK, result);
        finish();
    }
}
