/*
 * Builds a Dialog with the title bar removed; other code supplies its content view.
 */
package com.solmero.app.payment.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Untitled dialog shown while the payment plug-in is checked; its content is a ProgressScreenPre.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        // The window feature must be requested before any content is set, so it is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
