/*
 * A static holder for the application context and a main-looper Handler, filled once by init from
 * MyApplication.onCreate. The other methods read these fields, so calling them before init fails
 * on a null field. Resource ids are looked up by name and type in the app's own package at run
 * time.
 */
package com.obbenex.base.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * App-wide context, main-thread handler and resource ids looked up by name in the app's package.
 */
public class CommonTools {
    private static Context mContext;
    private static Handler mHandler;
    private static int mMainThreadId;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        // The id of the thread that calls init, which is the main thread when init is called from
        // Application.onCreate.
        mMainThreadId = Process.myTid();
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static int getMainThreadId() {
        return mMainThreadId;
    }

    /**
     * Runs at once on the main thread; from any other thread it is posted there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Posted, so it runs later, after the caller has moved on.
            mHandler.post(runnable);
        }
    }

    public static String getString(int resId) {
        return mContext.getString(resId);
    }

    private static int getResId(String name, String type) {
        // getIdentifier gives 0 when no resource of that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    public static int getId(String name) {
        return getResId(name, "id");
    }

    public static int getStringId(String name) {
        return getResId(name, "string");
    }

    public static int getStyleId(String name) {
        return getResId(name, "style");
    }

    public static int getDrawableId(String name) {
        return getResId(name, "drawable");
    }
}
