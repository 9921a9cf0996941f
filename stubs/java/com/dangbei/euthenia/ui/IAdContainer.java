/*
 * Stand-in for the TV store's ad SDK splash container (ads SDK, not available).
 */
package com.dangbei.euthenia.ui;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {
    void open();

    void setOnAdDisplayListener(OnAdDisplayListener listener);
}
