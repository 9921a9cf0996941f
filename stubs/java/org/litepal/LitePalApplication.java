/*
 * Stand-in for LitePal's LitePalApplication (the LitePal library is not served): an Application that
 * keeps the application Context for the database stand-in (org.litepal.crud.DataSupport) and for
 * callers of getContext().
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * Null before onCreate here; LitePal throws a GlobalException instead.
     */
    public static Context getContext() {
        return sContext;
    }
}
