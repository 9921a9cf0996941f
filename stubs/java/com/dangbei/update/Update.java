/*
 * Stand-in for the TV store's update SDK (not available). There is never an update: startUpdate
 * tells the update listener, on the main thread, that none is needed; nothing is installed.
 */
package com.dangbei.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Update {
    private UpdateListener mUpdateListener;

    public interface UpdateListener {
        void onUpdate(boolean isNeedUpdate);
    }

    public interface InstallCallback {
        void installSucess();

        void installFail();
    }

    public Update(Context context, String appKey) {
    }

    public void setChannel(String channel) {
    }

    public void startUpdate(boolean showToast) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdate(false);
            }
        });
    }

    public void setUpdateLisener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setInstallLinsener(InstallCallback callback) {
    }
}
