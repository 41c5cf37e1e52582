/*
 * Fetches a list of files over HTTP on its own thread and writes each one under a local folder,
 * reporting to a Handler as it goes. download copies the list, starts the thread and returns at
 * once. run then walks the names in order and streams each body to disk through one shared buffer,
 * posting the running byte total after every read. The handler sees 201 first, then either 203
 * after the last file or a single 204 at the first failure, which stops the rest.
 */
package com.obbenex.base.download;

import android.os.Handler;

import com.obbenex.base.tools.ClosableTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads resource files one by one off the main thread. Messages to the handler: 201 start,
 * 202 bytes so far (a Float in obj), 203 all done, 204 failed (a String in obj).
 */
public class DownloadThread extends Thread {
    private static final OkHttpClient client = new OkHttpClient();

    private final List<String> names;
    private final String baseUrl;
    private final String dir;
    private final Handler handler;

    private DownloadThread(List<String> names, String baseUrl, String dir, Handler handler) {
        // Copied, so later changes to the caller's list do not reach the running loop.
        this.names = new ArrayList<>(names);
        this.baseUrl = baseUrl;
        this.dir = dir;
        this.handler = handler;
    }

    /**
     * Fetches each name from baseUrl + name into dir/name.
     */
    public static void download(List<String> names, String baseUrl, String dir, Handler handler) {
        new DownloadThread(names, baseUrl, dir, handler).start();
    }

    @Override
    public void run() {
        handler.obtainMessage(201).sendToTarget();
        // A total across all files, not per file: files of 5000 and 3000 bytes end with 8000 in
        // the last 202.
        float done = 0;
        byte[] buffer = new byte[8192];
        for (String name : names) {
            Request request = new Request.Builder().url(baseUrl + name).build();
            InputStream in = null;
            FileOutputStream out = null;
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status takes the same 204 path as an I/O error, e.g. "HTTP 404 for
                    // a.png".
                    throw new Exception("HTTP " + response.code() + " for " + name);
                }
                File file = new File(dir, name);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                in = response.body().byteStream();
                out = new FileOutputStream(file);
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    handler.obtainMessage(202, done).sendToTarget();
                }
                out.flush();
            } catch (Exception e) {
                handler.obtainMessage(204, "download failed: " + name + " " + e.getMessage()).sendToTarget();
                // Returning here skips 203 and any names still left.
                return;
            } finally {
                ClosableTools.close(in);
                ClosableTools.close(out);
            }
        }
        handler.obtainMessage(203).sendToTarget();
    }
}
