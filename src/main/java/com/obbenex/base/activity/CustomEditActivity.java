/*
 * Full-screen text-entry screen that opens with the caller's "inputText" extra and hands the
 * edited text back to the caller. The keyboard height observer is attached while the activity is
 * resumed, and each reported height moves the edit bar's vertical pivot. Confirming returns the
 * trimmed text under "result" with result code 3. Both confirming and the edit field's back action
 * hide the parent layout, then finish with a fade 50 ms later.
 */
package com.obbenex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obbenex.base.listener.KeyboardHeightObserver;
import com.obbenex.base.listener.KeyboardHeightProvider;
import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.tools.PrintLog;
import com.obbenex.base.tools.Utils;
import com.obbenex.base.view.CustomEditText;

public class CustomEditActivity extends Activity implements KeyboardHeightObserver {
    private CustomEditText mEditText;
    private Button mBtnConfirm;

    private RelativeLayout mParentLayout;
    private RelativeLayout mEditLayout;
    /**
     * Result code sent with the confirmed text; the back path never calls setResult.
     */
    private static final int RESULT_CODE=0x03;
    private final static String TAG = CustomEditActivity.class.getSimpleName();
    private KeyboardHeightProvider mKeyboardHeightProvider;

    protected void initData() {
        String inputText = getIntent().getStringExtra("inputText");
        if (mEditText != null) {
            mEditText.setText(inputText);
            // Puts the caret after the last character, so typing continues the given text.
            mEditText.setSelection(mEditText.length());
        }
    }
    protected void initEvent() {
        // Trimming means input of only spaces comes back as an empty string.
        mBtnConfirm.setOnClickListener(view -> {
                String text = mEditText.getText().toString().trim();
                Intent callIntent = new Intent();
                callIntent.putExtra("result", text);
                setResult(RESULT_CODE, callIntent);
                    // Hiding the layout before the delayed finish keeps it from showing while the
                    // fade runs.
                    if (mParentLayout != null) {
                        mParentLayout.setVisibility(View.GONE);
                    }
                    CommonTools.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CustomEditActivity.this.finish();
                            CustomEditActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }, 50);
            });
        // Leaves through the same hide-then-delayed-finish path as confirm but sets no result, so
        // the typed text is dropped.
        mEditText.setBackListener(text -> {
            if (mParentLayout != null) {
                mParentLayout.setVisibility(View.GONE);
            }
            CommonTools.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CustomEditActivity.this.finish();
                    CustomEditActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 50);
        });
    }

    protected void initView() {
        mEditText = findViewById(CommonTools.getId("edit_input"));
        mBtnConfirm = findViewById(CommonTools.getId("btn_confirm"));
        mParentLayout=findViewById(CommonTools.getId("parent"));
        mEditLayout=findViewById(CommonTools.getId("edit_root_view"));
        // Requires the provider to exist already, so onCreate must build it before calling
        // initView.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        // Posting to the parent view defers start() until after the content view is set up,
        // instead of starting while onCreate is still running.
        mParentLayout.post(() -> {
            mKeyboardHeightProvider.start();
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the 12–18 range uses the raw flag here; KitKat and later go through Utils, and
        // level 11 matches neither branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            Utils.hideNavigationBar(this);
        }
        setContentView(CommonTools.getLayoutId("module_activity_edit"));
        // Made before initView, which registers this activity as its observer and schedules its
        // start.
        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mParentLayout != null) {
            mParentLayout.setVisibility(View.GONE);
            mParentLayout = null;
        }
        // Closing the provider and clearing the field stops any further height callbacks after the
        // activity is gone.
        if(mKeyboardHeightProvider!=null){
            mKeyboardHeightProvider.close();
            mKeyboardHeightProvider=null;
        }
    }
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        PrintLog.i(TAG, "onKeyboardHeightChanged in pixels: " + height + " "
                + (orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
        // A height of zero or less means the keyboard is closed, and the pivot is then left where
        // it was.
        if (height > 0) {
            // Keyboard is opened
            int pivotY = getWindow().getDecorView().getRootView().getHeight() - (height + mEditLayout.getHeight()) ;
            mEditLayout.setPivotY(pivotY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching while paused means heights reported in the background never reach this
        // activity.
        mKeyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The navigation bar is hidden again each time the window regains focus.
        if (hasFocus) {
            Utils.hideNavigationBar(this);
        }
    }
}
