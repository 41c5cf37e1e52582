// Stand-in for the channel SDK's entry point (sign-in and billing SDK); not the real library.
// It signs in locally, never takes payment, and logs every call under the tag "AkSDK".
package cc.sylerel.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.callback.AkResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers through the registered callback on the main thread. Codes: 1 init done
 * ({game_id, partner_id}), 3 login done ({userid, token, uid}, fresh for every login),
 * 7 logout done, 11 pay not completed (this stand-in never charges), 12 the game should close
 * (back pressed while the SDK runs the exit flow). Every call is logged with its method name as
 * the first word of the message.
 */
public class AkSDK {
    private static final String TAG = "AkSDK";
    private static final String GAME_ID = "687";
    private static final String PARTNER_ID = "stub-partner";
    private static final String CHANNEL_ID = "stub-channel";

    private static final AkSDK INSTANCE = new AkSDK();

    private final AtomicInteger loginCounter = new AtomicInteger();
    private volatile AkResultCallback callback;
    private volatile boolean loggedIn;
    private volatile boolean cpExitGame;
    private volatile String gamePkg = "";

    private AkSDK() {
    }

    public static AkSDK getInstance() {
        return INSTANCE;
    }

    public void setResultCallback(AkResultCallback callback) {
        Log.d(TAG, "setResultCallback " + (callback != null));
        this.callback = callback;
    }

    public void init(Activity activity) {
        Log.d(TAG, "init " + activity);
        if (activity != null) {
            gamePkg = activity.getPackageName();
        }
        JSONObject content = new JSONObject();
        put(content, "game_id", GAME_ID);
        put(content, "partner_id", PARTNER_ID);
        answer(1, content);
    }

    public void login() {
        int n = loginCounter.incrementAndGet();
        Log.d(TAG, "login #" + n);
        loggedIn = true;
        JSONObject content = new JSONObject();
        put(content, "userid", "user" + n + "-" + UUID.randomUUID().toString().substring(0, 8));
        put(content, "token", UUID.randomUUID().toString());
        put(content, "uid", String.valueOf(100000 + n));
        answer(3, content);
    }

    public void logout() {
        Log.d(TAG, "logout loggedIn=" + loggedIn);
        loggedIn = false;
        answer(7, new JSONObject());
    }

    public void pay(AkPayParam param) {
        Log.d(TAG, "pay " + param);
        JSONObject content = new JSONObject();
        put(content, "cpBill", param == null ? null : param.getCpBill());
        put(content, "msg", "billing stand-in does not take payment");
        answer(11, content);
    }

    public void createRole(AkRoleParam param) {
        Log.d(TAG, "createRole " + param);
    }

    public void enterGame(AkRoleParam param) {
        Log.d(TAG, "enterGame " + param);
    }

    public void roleUpLevel(AkRoleParam param) {
        Log.d(TAG, "roleUpLevel " + param);
    }

    public void ClickEnterGameButton() {
        Log.d(TAG, "ClickEnterGameButton");
    }

    public void GameServerSelect() {
        Log.d(TAG, "GameServerSelect");
    }

    public void CheckUpdateStart() {
        Log.d(TAG, "CheckUpdateStart");
    }

    public void CheckUpdateFinish() {
        Log.d(TAG, "CheckUpdateFinish");
    }

    public void UnzipResStart() {
        Log.d(TAG, "UnzipResStart");
    }

    public void UnzipResFinish() {
        Log.d(TAG, "UnzipResFinish");
    }

    public String getGamePkg() {
        Log.d(TAG, "getGamePkg " + gamePkg);
        return gamePkg;
    }

    public String getChannelId() {
        Log.d(TAG, "getChannelId " + CHANNEL_ID);
        return CHANNEL_ID;
    }

    public String getSdkPartnerid() {
        Log.d(TAG, "getSdkPartnerid " + PARTNER_ID);
        return PARTNER_ID;
    }

    public void setIsCpExitGame(boolean cpExitGame) {
        Log.d(TAG, "setIsCpExitGame " + cpExitGame);
        this.cpExitGame = cpExitGame;
    }

    /** SDK exit flow: asks the game to close (12) unless the game runs its own exit. */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed cpExitGame=" + cpExitGame);
        if (!cpExitGame) {
            answer(12, new JSONObject());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate " + savedInstanceState);
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState " + outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState " + savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged " + newConfig);
    }

    private void answer(final int code, final JSONObject content) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AkResultCallback cb = callback;
            Log.d(TAG, "onResult " + code + " " + content + (cb == null ? " (no callback)" : ""));
            if (cb != null) {
                cb.onResult(code, content);
            }
        });
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
