// Stand-in for the contract of the voice assistant's speech service (another program on voice
// devices, bound with action "com.iflytek.xiri.aidl.CommonFunction"): only what the app calls.
package com.iflytek.xiri.aidl;

import com.iflytek.xiri.aidl.NotifyCallback;

interface CommonFunction {
    /** Speaks content; the outcome comes back through callback, tagged with taskId. */
    void speak(NotifyCallback callback, String content, String taskId);
}
