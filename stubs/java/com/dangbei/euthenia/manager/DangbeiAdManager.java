/*
 * Stand-in for the TV store's ad SDK (ads SDK, not available). There is never an ad: the splash
 * container's open() reports onFailed to its listener on the main thread, so the caller goes on
 * with its own welcome screen.
 */
package com.dangbei.euthenia.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dangbei.euthenia.ui.IAdContainer;

public class DangbeiAdManager {
    private static final DangbeiAdManager INSTANCE = new DangbeiAdManager();

    public static DangbeiAdManager getInstance() {
        return INSTANCE;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListener mListener;

            @Override
            public void open() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mListener != null) {
                        mListener.onFailed(new IllegalStateException("no ad"));
                    }
                });
            }

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListener listener) {
                mListener = listener;
            }
        };
    }
}
