/*
 * Shared constants and mutable static state for the launcher's resource pipeline. The mutable
 * fields, mainly localMap, fileList, curResVersion, needToUpdate, totalCount and fileLength, are
 * written by ZipControl and CheckUpdateControl from worker threads with no locking, so they hold
 * the outcome of whichever step ran last. The path constants are joined to downloadUrl or to the
 * app files dir.
 */
package com.obbenex.base.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常量类
 *
 */

public class Constants {
    public static final String SP_INITIAL = "sp_initial";
    public static final String SP_VERSION = "sp_version";

    public static final String URL_PARAMTER = "/apk_9130.html?code=1&channelType=apk";
    public static final String GAME_ID = "687";// 游戏id
    public static final String CHANNEL_UID = "9130";// 渠道号

    public static boolean jsIsInitial = false;
    public static boolean sdkIsLogin = false; // 渠道包装sdk是否登录
    public static boolean gameIsLogin = false;// 游戏是否登录
    public static String clientUserId; // 渠道包装sdk透传回来的clientUserId
    public static String tokenId;
    public static String defaultUrl;

    public static String mChannelUid;
    public static String uid;
    /**
     * Resource name to version number, filled by ZipControl from the extracted local version list
     * and then raised by CheckUpdateControl to the server version of each listed file.
     */
    public static Map<String, Integer> localMap = new HashMap<>();
    /**
     * Names of files newer on the server; CheckUpdateControl clears it at the start of each parse.
     */
    public static List<String> fileList = new ArrayList<>();
    public static final String LOCAL_VERSION_PATH = "local/versionList.txt";
    /**
     * Appended directly to downloadUrl, so downloadUrl must end with a path separator.
     */
    public static final String LOCAL_MINI_VERSION_PATH = "localMini/versionList.txt";
    public static String APK_MARK;
    public static String BASE_URL;
    // 游戏充值入口
    public static final String CHARGE_PATH = "dkmH5/charge";
    // 游戏登录入口
    public static final String LOGIN_PATH = "dkmH5/login";
    //游戏服务器列表路径
    public static final String SERVER_PATH = "dkmH5/servers?";
    //判断是否需要更新的依据文件的名称
    public static final String SERVER_RES_LIST = "ServerResList.txt";
    public static final String LOCAL_RES_VERSION = "apkversion.txt";
    public static final String LOCAL_URL = "file:///android_asset";
    public static final String ZipPackName = "localRes.zip";//本地资源入口文件
    public static String downloadUrl;
    public static String LOG_TAG = "DKM----->";
    public static boolean needToUpdate = false;
    /**
     * Overwritten by the CheckUpdateControl constructor, then raised to the server's header
     * version when that is higher.
     */
    public static int curResVersion = 1;
    public static String notchHeight;
    /**
     * fileLength and totalCount are added to by each parse and, unlike fileList, not cleared
     * there.
     */
    public static float fileLength = 0f;
    public static int totalCount = 0;
    public static boolean isReload = false;
}
