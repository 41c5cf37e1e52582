/*
 * Reports the soft keyboard's height to one observer. The constructor inflates a zero-wide,
 * full-height popup that resizes with the input method, and hooks its layout changes. start shows
 * the popup over the activity's content. After that, each layout pass compares the screen height
 * with the bottom of the popup's visible frame and hands the gap to the observer.
 */
package com.obbenex.base.listener;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obbenex.base.tools.CommonTools;

/**
 * Measures the soft keyboard's height with an invisible popup window that resizes with the
 * keyboard: the keyboard covers what lies below the popup's visible frame.
 */
public class KeyboardHeightProvider extends PopupWindow {
    private final Activity activity;
    private final View popupView;
    private final View parentView;
    private KeyboardHeightObserver observer;

    @SuppressWarnings("deprecation")
    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = LayoutInflater.from(activity).inflate(CommonTools.getLayoutId("module_popuwindow"), null, false);
        setContentView(popupView);
        // ADJUST_RESIZE makes the popup's window shrink when the keyboard opens, and that
        // shrinking moves the visible frame's bottom.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::handleOnGlobalLayout);
    }

    /**
     * Shows the popup once the activity's content has a window.
     */
    public void start() {
        // Without a window token showAtLocation fails, so start does nothing until the content is
        // attached; a second call while showing is also a no-op.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // Cleared before dismiss, so no later layout pass reaches the observer.
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    @SuppressWarnings("deprecation")
    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // For example, a 1080-pixel screen and a frame bottom of 780 give 300; the max keeps the
        // value from going below 0.
        int keyboardHeight = Math.max(0, screenSize.y - rect.bottom);
        if (observer != null) {
            observer.onKeyboardHeightChanged(keyboardHeight, activity.getResources().getConfiguration().orientation);
        }
    }
}
