/*
 * Shows a full-screen loading dialog carrying a message given at construction. provideView
 * inflates the layout, fills in the message and hides the system bars. dis closes the dialog even
 * after the host's state has been saved, on API 12 and later.
 */
package com.obbenex.base.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbenex.base.tools.CommonTools;

/**
 * 加载中的dialog
 */

@SuppressLint("ValidFragment")
public class LoadingDialog extends FullScreenDialog{
    private String msg;
    private TextView mTvMessage;

    public LoadingDialog(String msg) {
        this.msg = msg;
    }

    public void dis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // dismissAllowingStateLoss avoids the IllegalStateException that a normal dismiss
            // throws once onSaveInstanceState has run.
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getDialog().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getDialog().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public View provideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonTools.getLayoutId("module_dialog_loading"),container,false);
        mTvMessage = view.findViewById(CommonTools.getId("tv_load_dialog"));
        if(mTvMessage != null){
            mTvMessage.setText(msg);
        }
        // getDialog() already exists when provideView runs from onCreateView, so the window calls
        // in hideBottomUIMenu have a dialog to act on.
        hideBottomUIMenu();
        return view;
    }

}
