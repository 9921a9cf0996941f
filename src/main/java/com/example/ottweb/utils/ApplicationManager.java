/*
 * Single shared registry of open activities, ordered by when each was last added.
 * getCurrentActivity reads the newest entry, and exitApplication finishes all of them and kills
 * the process. Every method that touches the list holds the instance lock.
 */
package com.example.ottweb.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (BaseActivity adds and removes them) so the app can be closed as a
 * whole.
 */
public class ApplicationManager {

    private static final String TAG = "ApplicationManager";
    private static final ApplicationManager INSTANCE = new ApplicationManager();

    private final List<Activity> mActivities = new ArrayList<>();

    private ApplicationManager() {
    }

    public static ApplicationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first moves a re-added activity to the end instead of listing it twice, so the
        // last entry is always the newest add.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The activity opened last that is still open, or null.
     */
    public synchronized Activity getCurrentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * Finishes every open activity and ends the process.
     */
    public void exitApplication() {
        List<Activity> activities;
        // The list is copied and cleared under the lock, and the activities are finished outside
        // it, so removeActivity calls from their onDestroy cannot change the list being looped
        // over.
        synchronized (this) {
            activities = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        Logger.d(TAG, "exitApplication activities = ", activities.size());
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
