/*
 * Reports back-key releases to an optional listener from onKeyPreIme, which runs before the input
 * method handles the key, so the listener fires even while the soft keyboard is shown.
 */
package com.obbenex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 在输入法之前拦截返回键抬起事件，并通知监听者
 */

public class CustomEditText extends EditText {

    private BackListener listener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one press notifies once; returning false below still
        // passes the event on to the keyboard and normal handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            if(listener != null){
                listener.back(this);
            }
        }
        return false;
    }

    public void setBackListener(BackListener listener) {
        this.listener = listener;
    }

    public interface BackListener{
        void back(EditText et);
    }

}
