/*
 * Builds one explicit Intent in getIntent that carries a PayReq, and launches it for result from
 * either an Activity or a support Fragment. Both paths use REQUESTCODE, so the caller's
 * onActivityResult should match on it.
 */
package com.renreria.gdpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 拉取支付界面接口
 *
 */
public class GDApi {

    /**
     * 跳转页面请求码
     */
    public static final int REQUESTCODE = 8001;

    /**
     * 返回结果码
     */
    public static final int RESULTCODE = 8002;

    /**
     * 跳转支付页面
     *
     * @param activity
     * @param req
     */
    public static void sendReq(Activity activity, PayReq req) {
        try {
            // If the target component is not installed, startActivityForResult throws
            // ActivityNotFoundException; the catch turns it into a short toast instead of a crash.
            activity.startActivityForResult(getIntent(req), REQUESTCODE);
        } catch (Exception e) {
            Toast.makeText(activity, "请先安装支付Sdk插件!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendReq(Fragment fragment, PayReq req) {
        try {
            fragment.startActivityForResult(getIntent(req), REQUESTCODE);
        } catch (Exception e) {
            // getActivity returns null once the fragment is detached, so the toast is skipped
            // then.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), "请先安装支付Sdk插件!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Intent getIntent(PayReq req) {
        //打开SDK入口，参数1为包名，参数2为SDK入口类
        ComponentName componentName = new ComponentName("com.renreria.paysdk", "com.renreria.paysdk.PayActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("payreq", req);

        intent.putExtra("order", "HBHFTV");
        return intent;
    }

}
