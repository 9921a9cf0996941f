/*
 * Stand-in for the TV store's pay screen (billing SDK, not available). Started for a result with
 * the order extras; answers at once with "back" = 2 (not paid) and the order number, then finishes.
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("back", 2);
        result.putExtra("Out_trade_no", getIntent().getStringExtra("order"));
        result.putExtra("extra", getIntent().getStringExtra("extra"));
        setResult(RESULT_OK, result);
        finish();
    }
}
