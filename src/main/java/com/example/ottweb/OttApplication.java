package com.example.ottweb;

import org.litepal.LitePalApplication;

/**
 * The application. LitePalApplication brings the database up in onCreate and keeps the application
 * Context, which callers reach through OttApplication.getContext().
 */
public class OttApplication extends LitePalApplication {

    /**
     * Whether the video play page is in front (VideoApi sets it, MainActivity reads it).
     */
    public static boolean mIsPlayVideoPage = false;

    /**
     * Whether the page is entered for the first time since the app started (AppParameter bridge).
     */
    public static boolean isFirstIntoApp = true;
}
