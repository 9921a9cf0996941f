// Stand-in for the callback contract of the voice assistant's speech service (another program):
// it tells the caller how a speak request identified by its task id ended.
package com.iflytek.xiri.aidl;

interface NotifyCallback {
    void onSpeakEnd(String taskId);
    void onSpeakError(String taskId);
    void onSpeakInterrupt(String taskId);
}
