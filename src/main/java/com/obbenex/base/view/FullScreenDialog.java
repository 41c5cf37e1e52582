/*
 * Serves as a base for frameless DialogFragments that fill the whole display and ignore the back
 * key and outside touches; subclasses only supply their content through provideView. show and both
 * dismiss overrides keep an isShow flag that isShowing reports, so the flag reflects only calls
 * made through these methods. onStart resizes the window to the display's pixel size each time the
 * fragment starts.
 */
package com.obbenex.base.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.tools.PrintLog;

/**
 * 自定义的全屏Dialog
 */

public abstract class FullScreenDialog extends DialogFragment{
    private boolean isShow;

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;
        PrintLog.i("FullScreenDialog", "dismiss");
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        isShow = false;
        PrintLog.i("FullScreenDialog", "dismissAllowingStateLoss");
    }

    public boolean isShowing() {
        return isShow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog is built, for STYLE_NO_FRAME
        // and the named theme to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, CommonTools.getStyleId("CustomProgressDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                return true;
            }
            return false;
        });
        View view = provideView(inflater, container, savedInstanceState);
        // A null from provideView falls back to the DialogFragment default view.
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // 获取屏幕宽、高用
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Any failure here is only printed, leaving the dialog at its theme's default size.
            getDialog().getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract View provideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void show(FragmentManager manager) {
        // The current-millis suffix gives each call a distinct fragment tag, unless two shows land
        // in the same millisecond.
        show(manager, "FRAGMENT_DIALOG_" + System.currentTimeMillis());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager,tag);
        isShow = true;
        PrintLog.i("FullScreenDialog", "show");
    }
}
