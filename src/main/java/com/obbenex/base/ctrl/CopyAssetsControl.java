/*
 * Copies the localRes.zip asset into the app files dir on a background thread, reporting byte
 * progress and then COPY_ASSETS or ERROR through MainActivity.onDone from that thread. When the
 * zip is already in place, the copy is skipped and COPY_ASSETS is reported at once. ZipControl
 * later unpacks the zip from this same path.
 */
package com.obbenex.base.ctrl;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.common.CtrlEnum;
import com.obbenex.base.tools.ClosableTools;
import com.obbenex.base.tools.PrintLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用于复制zip文件
 *
 */
public class CopyAssetsControl {
    private MainActivity activity;

    public CopyAssetsControl(MainActivity activity) {
        this.activity = activity;
    }

    private void callMain(CtrlEnum status) {
        activity.onDone(status);
    }

    private void copyZipToDir() {
        String dir = activity.getFilesDir().getAbsolutePath();
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // ZipControl reads the zip from this same path.
        String zipPath = dir + File.separator + Constants.ZipPackName;
        File outputFile = new File(zipPath);
        // 判断资源文件是否已经存在，存在就不再移动
        if (outputFile.exists()) {
            callMain(CtrlEnum.COPY_ASSETS);
            return;
        }
        // The copy is written beside the zip and renamed once complete, so a broken copy is
        // never taken for the zip.
        File tmpFile = new File(zipPath + ".tmp");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = activity.getAssets().open(Constants.ZipPackName);
            // The value from available() serves only as the progress total, so the reported total
            // may differ from the bytes actually copied.
            int length = inputStream.available();
            outputStream = new FileOutputStream(tmpFile); // copy file
            byte[] buffer = new byte[2048];
            int len;
            int totalLength = 0;
            // Each chunk is written and then reported, so onProgress runs on this worker thread
            // once per buffer of up to 2048 bytes.
            while ((len = inputStream.read(buffer)) > 0) { // This is writing the bytes
                outputStream.write(buffer, 0, len);
                totalLength += len;
                activity.onProgress(totalLength, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // The rename runs only after both streams are flushed and closed, so the zip path
            // never points at a partly written file.
            tmpFile.renameTo(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            PrintLog.e(Constants.LOG_TAG, "文件复制失败");
            callMain(CtrlEnum.ERROR);
            return;
        } finally {
            ClosableTools.close(outputStream);
            ClosableTools.close(inputStream);
        }
        // Reached only when the copy succeeded; the catch block returns after reporting ERROR.
        callMain(CtrlEnum.COPY_ASSETS);
    }

    public void tryToCopyZip() {
        activity.initialProgress("正在初始化游戏资源");
        new Thread(this::copyZipToDir).start();
    }

}
