/*
 * Fetches the server's resource version list and compares it with the local versions in
 * Constants.localMap to decide which files to download. checkUpdate sends an async request; on
 * success parseResponse runs on a new thread, saves the list to ServerResList.txt in the files
 * dir, and fills Constants.fileList, totalCount and fileLength. Each path ends in activity.onDone
 * with CHECK_UPDATE or ERROR, called from a worker or HTTP callback thread. localMap should
 * already hold the local versions, or every listed file counts as new.
 */
package com.obbenex.base.ctrl;

import android.text.TextUtils;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.common.CtrlEnum;
import com.obbenex.base.http.RequestManager;
import com.obbenex.base.tools.ClosableTools;
import com.obbenex.base.tools.PrintLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Response;

public class CheckUpdateControl {
    private MainActivity activity;
    private String verUrl;

    /**
     * Writes the given version into the shared Constants.curResVersion, which parseResponse then
     * compares with the server header.
     */
    public CheckUpdateControl(MainActivity activity, int curResVersion) {
        this.activity = activity;
        Constants.curResVersion = curResVersion;
    }

    /**
     * When the directory already exists, mkdirs returns false and createNewFile makes nothing
     * because the path is taken; either way the absolute path is returned.
     */
    private String ensureDir(String saveDir) throws IOException {
        File destDir = new File(saveDir);
        if (!destDir.mkdirs()) {
            destDir.createNewFile();
        }
        return destDir.getAbsolutePath();
    }

    private void parseResponse(Response response) {
        String resPath = activity.getFilesDir().getAbsolutePath();
        BufferedReader reader = null;
        FileWriter writer = null;
        try {

            InputStream inputStream = response.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            boolean isHead;

            // Cleared so a repeated check does not keep names from an earlier run.
            Constants.fileList.clear();

            isHead = true;
            while ((line = reader.readLine()) != null) {
                if (isHead) {
                    // 首行为服务器资源版本号，不高于本地版本时无需更新
                    int version = Integer.parseInt(line);
                    // Example: local 3, server header 5 gives curResVersion 5 and parsing
                    // continues; a header of 3 or lower reports CHECK_UPDATE at once, with no file
                    // written and needToUpdate unchanged. A non-numeric header throws and reports
                    // ERROR.
                    if (Constants.curResVersion < version) {
                        Constants.curResVersion = version;
                    } else {
                        activity.onDone(CtrlEnum.CHECK_UPDATE);
                        return;
                    }
                    String destPath = ensureDir(resPath);
                    File resFile = new File(destPath, Constants.SERVER_RES_LIST);
                    writer = new FileWriter(resFile);
                    // The header is saved first, so the saved file repeats the server list line
                    // for line, with each line trimmed and blank lines dropped.
                    writer.write(line.trim() + System.getProperty("line.separator"));
                    isHead = false;
                    continue;
                } else {
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    writer.write(line.trim() + System.getProperty("line.separator"));
                }
                // Each later line is name,version,size; the size field is read only when the file
                // is queued, and a missing field throws and ends in ERROR.
                String[] strings = line.split(",");
                // Example: localMap has a.js=2; the line "a.js,3,1.5" queues a.js, adds 1 to
                // totalCount and 1.5 to fileLength and sets a.js=3, while "a.js,2,1.5" is skipped.
                // Names not in localMap are always queued.
                if (Constants.localMap.containsKey(strings[0])) {
                    int localVersion = Constants.localMap.get(strings[0]);
                    int serverVersion = Integer.parseInt(strings[1].trim());
                    if (localVersion < serverVersion) {
                        Constants.fileList.add(strings[0]);
                        Constants.totalCount++;
                        Constants.fileLength = Constants.fileLength + Float.parseFloat(strings[2].trim());
                        // localMap takes the server version now, before the file has been
                        // downloaded.
                        Constants.localMap.put(strings[0], Integer.valueOf(strings[1].trim()));
                    }
                    continue;
                }

                Constants.fileList.add(strings[0]);
                Constants.totalCount++;
                Constants.fileLength = Constants.fileLength + Float.parseFloat(strings[2].trim());
                Constants.localMap.put(strings[0], Integer.valueOf(strings[1].trim()));
            }
            // writer is still null when the body is empty, since no header line was read.
            if (writer != null) {
                writer.flush();
                writer.close();
            }
            reader.close();
            inputStream.close();
            // Reached also when no file was queued or the body was empty, so fileList can be empty
            // while needToUpdate is true.
            Constants.needToUpdate = true;
            activity.onDone(CtrlEnum.CHECK_UPDATE);
        } catch (Exception e) {
            // On failure, ServerResList.txt may be partly written and curResVersion already
            // raised.
            e.printStackTrace();
            Constants.needToUpdate = false;
            activity.onDone(CtrlEnum.ERROR);
        } finally {
            ClosableTools.close(reader);
            ClosableTools.close(writer);
        }
    }

    public void checkUpdate() {
        activity.initialProgress("正在检查资源更新");
        // The timestamp query makes each request URL distinct.
        verUrl = Constants.downloadUrl + Constants.LOCAL_MINI_VERSION_PATH + "?v=" + System.currentTimeMillis();
        RequestManager.getAsync(verUrl, new RequestManager.IHttpReqCallback<Response>() {
            @Override
            public void onHttpSuccess(Response response) {
                // Parsing and every onDone it sends run on this new thread.
                new Thread(() -> parseResponse(response)).start();
            }

            // These two paths log and report an error to the caller.
            @Override
            public void onHttpFailure(String code) {
                PrintLog.e(Constants.LOG_TAG, "Response code:" + code);
                activity.onDone(CtrlEnum.ERROR);
            }

            @Override
            public void onHttpError(Exception exception) {
                exception.printStackTrace();
                activity.onDone(CtrlEnum.ERROR);
            }
        });
    }
}
