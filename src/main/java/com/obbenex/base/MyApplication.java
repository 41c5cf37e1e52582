package com.obbenex.base;

import android.app.Application;

import com.obbenex.base.common.Constants;
import com.obbenex.base.tools.CommonTools;

/**
 * The app's Application: keeps the app context and main thread for CommonTools, and gives the
 * build's server addresses and resource version to Constants, where the code reads them.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonTools.init(this);
        Constants.BASE_URL = BuildConfig.BASE_URL;
        Constants.downloadUrl = BuildConfig.CDN_URL;
        Constants.curResVersion = BuildConfig.CURRENT_RES_VERSION;
        Constants.mChannelUid = Constants.CHANNEL_UID;
    }

    public static int getMainThreadId() {
        return CommonTools.getMainThreadId();
    }
}
