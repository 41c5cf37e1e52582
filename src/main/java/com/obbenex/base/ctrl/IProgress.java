/*
 * Callbacks that a long-running step uses to show a message, report byte progress and signal its
 * end.
 */
package com.obbenex.base.ctrl;

import com.obbenex.base.common.CtrlEnum;

public interface IProgress {
    void initialProgress(String msg);

    void onProgress(long written, long totalSize);

    void onDone(CtrlEnum status);

    void onError(CtrlEnum status, String msg);
}
