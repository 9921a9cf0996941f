/*
 * Stand-in for the TV store's ad SDK display callbacks (ads SDK, not available).
 */
package com.dangbei.euthenia.manager;

public interface OnAdDisplayListener {
    void onTriggered();

    void onTerminated();

    void onSkipped();

    void onFinished();

    void onFailed(Throwable throwable);

    void onDisplaying();

    void onClosed();
}
