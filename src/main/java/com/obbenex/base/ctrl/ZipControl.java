/*
 * Unpacks localRes.zip from the files dir into that same dir on a background thread, reporting
 * progress against the summed uncompressed sizes of its entries. Once at least one file entry is
 * written without error, the zip is deleted, the extracted local/versionList.txt is loaded into
 * Constants.localMap for CheckUpdateControl, needToUpdate is cleared and UNZIP_ASSETS is posted to
 * the UI thread. A failure reports ERROR from the worker thread instead.
 */
package com.obbenex.base.ctrl;

import android.text.TextUtils;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.common.CtrlEnum;
import com.obbenex.base.tools.ClosableTools;
import com.obbenex.base.tools.CommonTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipControl {
    private MainActivity activity;

    public ZipControl(MainActivity activity) {
        this.activity = activity;

    }

    /**
     * Adds up the uncompressed size of each entry; the total is used only for progress, and an
     * IOException yields the sum reached so far, or 0.
     */
    private long getZipSize(String path) {
        long size = 0;
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(path);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // getSize returns -1 for an entry whose size is unknown, which lowers the total by
                // one.
                size += entry.getSize();
            }
            zipFile.close();
        } catch (IOException e) {
        }
        return size;
    }

    // 读取解压出的本地版本文件，跳过首行，将内容放入到Constants.localMap集合里面
    private void readLocalResVersionList() {
        InputStreamReader inputReader = null;
        BufferedReader buffReader = null;
        try {
            // This file exists only after the zip has been unpacked into the files dir.
            String versionPath = activity.getFilesDir().getAbsolutePath() + File.separator + Constants.LOCAL_VERSION_PATH;
            File versionFile = new File(versionPath);
            inputReader = new InputStreamReader(new FileInputStream(versionFile), StandardCharsets.UTF_8);
            buffReader = new BufferedReader(inputReader);
            String line;
            String[] strings;
            boolean isHead = true;
            while ((line = buffReader.readLine()) != null) {
                if (isHead) {
                    isHead = false;
                    continue;
                }
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // Example: "main.js, 4" stores main.js=4. A line without a comma or with a
                // non-numeric version throws, ending the read while keeping the entries already
                // stored.
                strings = line.split(",");
                Constants.localMap.put(strings[0], Integer.parseInt(strings[1].trim()));
            }
            buffReader.close();
            inputReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ClosableTools.close(buffReader);
            ClosableTools.close(inputReader);
        }
    }

    public void tryUnZipAssets() {
        activity.initialProgress("开始解压资源: " + Constants.ZipPackName);
        new Thread(this::unzipAssets).start();
    }

    public void unzipAssets() {
        String zipPathDir = activity.getFilesDir().getAbsolutePath();
        String zipPath = zipPathDir + File.separator + Constants.ZipPackName;
        // Computed before extraction starts, so progress can be reported against the full total.
        long totalSize = getZipSize(zipPath);
        File resFile = new File(zipPath);
        boolean result = false;
        String path = resFile.getParent() + File.separator;
        FileInputStream fis = null;
        ZipInputStream zipIn = null;
        BufferedOutputStream bos = null;
        try {
            fis = new FileInputStream(resFile.getAbsolutePath());
            zipIn = new ZipInputStream(new BufferedInputStream(fis));
            // The separator is appended so that a sibling such as files2 does not pass the prefix
            // check meant for files.
            String canonicalDir = resFile.getParentFile().getCanonicalPath() + File.separator;

            ZipEntry entry;
            long countLength = 0;
            while ((entry = zipIn.getNextEntry()) != null) {
                int count;
                byte[] data = new byte[2048];
                String entryName = entry.getName();
                // Entry names are appended to the files dir path; one that leads outside it stops the
                // extraction.
                File entryFile = new File(path + entryName);
                if (!entryFile.getCanonicalPath().startsWith(canonicalDir)) {
                    throw new IOException("Zip entry outside the files dir: " + entryName);
                }
                // A name ending in the separator is a directory entry and only creates the
                // directory.
                if (entryName.endsWith(File.separator)) {
                    entryFile.mkdirs();
                } else {
                    File targetDir = new File(entryFile.getParent());
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    // An existing file at this path is overwritten.
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    bos = new BufferedOutputStream(fos, 2048);
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((count = zipIn.read(data, 0, 2048)) != -1) {
                        bos.write(data, 0, count);
                        // countLength runs across all entries, so progress covers the whole
                        // archive.
                        countLength = countLength + count;
                        activity.onProgress(countLength, totalSize);
                    }
                    bos.flush();
                    bos.close();
                    fos.close();
                    // Set once any file entry is fully written; an exception on a later entry
                    // clears it again.
                    result = true;
                }
            }
            zipIn.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partial extraction keeps the zip and is reported as an error.
            result = false;
            activity.onDone(CtrlEnum.ERROR);
        } finally {
            ClosableTools.close(bos);
            ClosableTools.close(fis);
            ClosableTools.close(zipIn);
        }
        // If the zip holds no file, it is kept, needToUpdate is unchanged and no signal is sent.
        // The version list is read only after extraction because it comes out of the zip.
        if (result) {
            resFile.delete(); // 解压完成后删除压缩包
            readLocalResVersionList();
            // CheckUpdateControl sets this flag again after its own check.
            Constants.needToUpdate = false;
            // Success is posted to the UI thread, while the ERROR path calls onDone directly from
            // this worker thread.
            CommonTools.runOnUiThread(() -> activity.onDone(CtrlEnum.UNZIP_ASSETS));
        }
    }
}
