/*
 * A callback that receives the CustomDialogView whose button was clicked.
 */
package com.obbenex.base.listener;

import com.obbenex.base.view.CustomDialogView;

public interface IDialogClickListener {
    void onClickListener(CustomDialogView dialog);
}
