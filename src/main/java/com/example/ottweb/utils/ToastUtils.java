/*
 * Shows the given text as a Toast on the given context, short or long depending on the method
 * called.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public ToastUtils(){}

    public static void show(Context context, String content){
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);

        toast.show();
    }
    public static void showLong(Context context, String content){
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        toast.show();
    }
}
