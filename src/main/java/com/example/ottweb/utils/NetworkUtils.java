/*
 * Checks whether the device has an active, connected and available network and, when it does not,
 * shows a dialog whose button dismisses it and exits the application. checkNetwork is the entry
 * point: it calls hasNetworkConnected and, on false, shows the dialog, which it gets from
 * getSetNetworkDialog.
 */
package com.example.ottweb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.example.ottweb.R;
import com.example.ottweb.view.dialog.CustomDialog;

/**
 * Holds one static dialog shared by every caller. One that is not showing is built again with the
 * caller's context, so a dialog is never shown on a context other than the one it was built with.
 */
public class NetworkUtils {
    private static Dialog mDialog;
    /**
     * Returns the connectivity result unchanged; showing the dialog is only a side effect of a
     * false result.
     */
    public static boolean checkNetwork(Context context) {
        boolean network = hasNetworkConnected(context);
        if (!network) {
            showSetNetworkDialog(context);
        }
        return network;
    }
    public static boolean hasNetworkConnected(Context context) {
        // Any exception while querying the service falls through to this false.
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // 如果网络连接，判断该网络是否可用
            if (networkInfo != null && networkInfo.isConnected()) {
                // Asks for the active network again instead of reusing networkInfo.
                result = cm.getActiveNetworkInfo().isAvailable();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 创建【设置网络】的弹窗
     * @param context
     * @return
     */
    private static Dialog getSetNetworkDialog(final Context context) {
        // A dialog that is showing is returned as is, so repeated failed checks never stack a
        // second dialog.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new CustomDialog(context, context.getResources().getString(R.string.network_dialog_title), context.getResources().getString(R.string.network_dialog_content), context.getResources().getString(R.string.network_dialog_button_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSetNetworkDialog(context);
                    // The dialog is dismissed before the application exits.
                    ApplicationManager.getInstance().exitApplication();
                }
            });
        }
        return mDialog;
    }

    /**
     * 显示【设置网络】弹窗
     * @param context
     */
    private static void showSetNetworkDialog(Context context) {
        mDialog = getSetNetworkDialog(context);
        // Only an Activity that is not finishing gets the dialog shown; for other contexts it is
        // built but stays hidden.
        if (!mDialog.isShowing() && context instanceof Activity && !((Activity) context).isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * 消除【设置网络】弹窗
     * @param context
     */
    private static void dismissSetNetworkDialog(Context context) {
        // When nothing is showing, this builds a new hidden dialog in place of the old one, and
        // nothing is dismissed.
        mDialog = getSetNetworkDialog(context);
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
