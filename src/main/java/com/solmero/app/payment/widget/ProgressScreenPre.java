/*
 * A horizontal LinearLayout that centres a single indeterminate ProgressBar; it has no state and
 * no methods besides its constructor.
 */
package com.solmero.app.payment.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Content of the progress dialog: a spinner in the middle.
 */
public class ProgressScreenPre extends LinearLayout {

    public ProgressScreenPre(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
    }
}
