/*
 * Application class whose start-up readies the database through its parent and then installs a
 * global RxJava error handler; two static flags are shared by the pages and the script bridges.
 */
package com.example.ottweb;

import com.example.ottweb.utils.Logger;

import io.reactivex.plugins.RxJavaPlugins;

import org.litepal.LitePalApplication;

/**
 * The application. LitePalApplication brings the database up in onCreate and keeps the application
 * Context, which callers reach through OttApplication.getContext().
 */
public class OttApplication extends LitePalApplication {

    private static final String TAG = OttApplication.class.getSimpleName();

    /**
     * Whether the video play page is in front (VideoApi sets it, MainActivity reads it).
     */
    public static boolean mIsPlayVideoPage = false;

    /**
     * Whether the page is entered for the first time since the app started (AppParameter bridge).
     */
    public static boolean isFirstIntoApp = true;

    @Override
    public void onCreate() {
        // The parent runs first so the database and the stored Context exist; the handler set next
        // keeps RxJava 2 from passing undelivered errors to the thread's uncaught-exception
        // handler, which would end the process.
        super.onCreate();
        // The requests handle their errors in doOnError and subscribe without an error consumer;
        // RxJava hands such an error on here, where it is only logged.
        RxJavaPlugins.setErrorHandler(e -> Logger.d(TAG, "RxJava error ", e));
    }
}
