package com.obbenex.base.listener;

public interface KeyboardHeightObserver {
    /**
     * @param height      the keyboard's height in pixels, 0 when it is closed
     * @param orientation Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
