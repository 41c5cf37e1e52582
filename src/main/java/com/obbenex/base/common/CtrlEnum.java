/*
 * Status values that the controls pass to MainActivity.onDone to say which step finished or that
 * one failed.
 */
package com.obbenex.base.common;

public enum CtrlEnum {
    COPY_ASSETS, CHECK_UPDATE, DOWNLOAD, UNZIP_ASSETS, ERROR
}
