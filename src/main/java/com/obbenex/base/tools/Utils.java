/*
 * UI helpers for the soft keyboard, immersive full screen, toasts, dialogs and a fen-to-yuan price
 * format. The toast and the loading dialog go through CommonTools.runOnUiThread, so they can be
 * called from worker threads such as OkHttp callbacks. The loading dialog keeps at most one
 * instance in a static field.
 */
package com.obbenex.base.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obbenex.base.view.CustomDialogView;
import com.obbenex.base.view.LoadingDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {
    /**
     * Read and written only inside runOnUiThread blocks, so only on the main thread.
     */
    private static LoadingDialog mLoadingDialog;

    public static void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable and focused first, because showSoftInput acts on the view
        // that has focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInputManager(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideNavigationBar(Activity activity) {
        // The sticky immersive flags let a swipe show the bars for a moment, after which they hide
        // again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void showToastTips(String msg) {
        CommonTools.runOnUiThread(() -> Toast.makeText(CommonTools.getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static CustomDialogView showCustomDialog(Activity activity) {
        return CustomDialogView.newInstance(activity);
    }

    public static void showLoadingDialog(Activity activity, String msg) {
        CommonTools.runOnUiThread(() -> {
            if (mLoadingDialog != null) {
                // Any older dialog is dismissed first, so a second call replaces the dialog rather
                // than stacking one on top.
                mLoadingDialog.dis();
            }
            mLoadingDialog = new LoadingDialog(msg);
            mLoadingDialog.show(activity.getFragmentManager());
        });
    }

    public static void hideLoadingDialog() {
        CommonTools.runOnUiThread(() -> {
            if (mLoadingDialog != null) {
                mLoadingDialog.dis();
                mLoadingDialog = null;
            }
        });
    }

    /**
     * Fen to yuan with the given number of decimals, e.g. ("600", 2) gives "6.00"; null when the
     * text is no number.
     */
    public static String priceF2Y(String fen, int scale) {
        try {
            // For example, ("5", 1) gives 0.05, which rounds HALF_UP to "0.1"; a null text throws
            // inside the try and also gives null.
            return new BigDecimal(fen.trim()).divide(new BigDecimal(100), scale, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return null;
        }
    }
}
