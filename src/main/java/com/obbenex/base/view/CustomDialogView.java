/*
 * Builds a fixed-layout confirm/cancel dialog: chained setters store the title, body, button
 * labels and click handlers, and onCreate applies them to the views once. Callers create it
 * through newInstance, chain setters, then show it. onCreate runs only once per dialog, so values
 * set after the first show do not reach the views. The body is either plain text or HTML spans,
 * and whichever content setter ran last decides which. The back key and outside touches are both
 * blocked, so the dialog closes only through its buttons or through code.
 */
package com.obbenex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obbenex.base.listener.IDialogClickListener;
import com.obbenex.base.tools.CommonTools;

/**
 * 公共的Dialog
 */

public class CustomDialogView extends Dialog{
    private String title;
    private String content;
    private Spanned mSpannedMsg;
    private String buttonConfirm;
    private String buttonCancel;
    private IDialogClickListener confirmClickListener;
    private IDialogClickListener cancelClickListener;

    private boolean isShowOneButton = false;// 是否只展示一个按钮
    private boolean isHtml = false;// 展示内容是否为html

    public CustomDialogView(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Returning true for KEYCODE_BACK consumes both its down and up events, so the back key
        // never cancels the dialog; other keys fall through to normal handling.
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                return true;
            }
            return false;
        });
        setCanceledOnTouchOutside(false);
    }

    public static CustomDialogView newInstance(Context context) {
        // Looks up the theme id from its name "CustomDialog" through CommonTools.
        return new CustomDialogView(context,CommonTools.getStyleId("CustomDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonTools.getLayoutId("custom_dialog_layout"));
        TextView tv_dialog_title = findViewById(CommonTools.getId("dialog_title"));
        TextView tv_dialog_content = findViewById(CommonTools.getId("dialog_content"));
        TextView tv_dialog_confirm = findViewById(CommonTools.getId("dialog_confirm"));
        TextView tv_dialog_cancel = findViewById(CommonTools.getId("dialog_cancel"));
        View v_dialog_line = findViewById(CommonTools.getId("dialog_line"));

        // An empty or null title leaves whatever text the layout defines; the same holds for both
        // button labels below.
        if(!TextUtils.isEmpty(title)){
            tv_dialog_title.setText(title);
        }

        // Only one of the two content fields is used, chosen by isHtml: setContentHtmlText("a")
        // followed by setContentText("b") sets isHtml false and shows the plain "b". Missing
        // content hides the view entirely, so no blank gap remains.
        if(isHtml){
            if(mSpannedMsg != null){
                tv_dialog_content.setText(mSpannedMsg, TextView.BufferType.SPANNABLE);
            }else{
                tv_dialog_content.setVisibility(View.GONE);
            }
        }else{
            if(!TextUtils.isEmpty(content)){
                tv_dialog_content.setText(content);
            }else{
                tv_dialog_content.setVisibility(View.GONE);
            }
        }

        if(!TextUtils.isEmpty(buttonConfirm)){
            tv_dialog_confirm.setText(buttonConfirm);
        }

        if(!TextUtils.isEmpty(buttonCancel)){
            tv_dialog_cancel.setText(buttonCancel);
        }

        //设置只显示一个按钮
        if(isShowOneButton){
            v_dialog_line.setVisibility(View.GONE);
            tv_dialog_cancel.setVisibility(View.GONE);
            // A supplied listener replaces the default dismiss, so it receives this dialog and
            // must dismiss it itself if the dialog should close.
            if(confirmClickListener != null){
                tv_dialog_confirm.setOnClickListener(v->confirmClickListener.onClickListener(CustomDialogView.this));
            }else{
                tv_dialog_confirm.setOnClickListener(v->dismiss());
            }
            // With the cancel button and divider gone, the confirm button gets a separate
            // background drawable; any cancel listener is ignored in this mode.
            tv_dialog_confirm.setBackgroundResource(CommonTools.getDrawableId("custom_dialog_btn_selector"));
        }else{
            if(confirmClickListener != null){
                tv_dialog_confirm.setOnClickListener(v->confirmClickListener.onClickListener(CustomDialogView.this));
            }else{
                tv_dialog_confirm.setOnClickListener(v->dismiss());
            }
            if(cancelClickListener != null){
                tv_dialog_cancel.setOnClickListener(v->cancelClickListener.onClickListener(CustomDialogView.this));
            }else{
                tv_dialog_cancel.setOnClickListener(v->dismiss());
            }
        }
    }

    public CustomDialogView setBtnCancelText(int resId){
        buttonCancel = CommonTools.getString(resId);
        return this;
    }

    public CustomDialogView setBtnCancelText(String text){
        buttonCancel = text;
        return this;
    }

    public CustomDialogView setBtnConfirmText(int resId){
        buttonConfirm = CommonTools.getString(resId);
        return this;
    }

    public CustomDialogView setBtnConfirmText(String text){
        buttonConfirm = text;
        return this;
    }

    public CustomDialogView setCancelClickListener(IDialogClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }

    public CustomDialogView setConfirmClickListener( IDialogClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
        return this;
    }

    public CustomDialogView setContentHtmlText(int resId){
        // The HTML is parsed once here; onCreate only displays the stored Spanned.
        mSpannedMsg = Html.fromHtml(CommonTools.getContext().getString(resId));
        isHtml = true;
        return this;
    }

    public CustomDialogView setContentHtmlText(String text){
        mSpannedMsg = Html.fromHtml(text);
        isHtml = true;
        return this;
    }

    public CustomDialogView setContentText(int resId){
        content = CommonTools.getString(resId);
        isHtml = false;
        return this;
    }

    public CustomDialogView setContentText(String text){
        content = text;
        isHtml = false;
        return this;
    }

    public CustomDialogView setDialogTitle(int resId){
        title = CommonTools.getString(resId);
        return this;
    }

    public CustomDialogView setDialogTitle(String text){
        title = text;
        return this;
    }

    /**
     * Nothing resets this flag, so an instance cannot go back to two buttons once this is called.
     */
    public CustomDialogView setShowOneButton(){
        isShowOneButton = true;
        return this;
    }

}
