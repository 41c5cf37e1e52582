/*
 * Hosts the game's web page, covers it with a loading image until the page reports full progress,
 * and bridges page JavaScript to the native activity. Page scripts reach the @JavascriptInterface
 * methods as window.androidApk; those run on the WebView's bridge thread, so calls that touch the
 * view are posted back to it. Static flags in Constants coordinate the steps: jsIsInitial and
 * gameIsLogin must both be true before enterApkGame is injected. isReload marks a page reload, so
 * completion skips the activity callback and re-injects initialGamePath instead.
 */
package com.obbenex.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.sylerel.openapi.AkSDK;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.tools.NetTool;
import com.obbenex.base.tools.PrintLog;

import java.io.IOException;
import java.io.InputStream;

public class SysWebView extends WebView {
    private ImageView mImageView;
    private MainActivity mActivity;
    private String mResponse;

    /**
     * This constructor only calls super: no client, bridge, cover or settings are set up and
     * mActivity stays null; all setup lives in the one-argument constructor.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysWebView(Context context) {
        super(context);
        // The context must be a MainActivity, or this cast throws ClassCastException; the activity
        // receives load completion and the forwarded bridge calls.
        mActivity = (MainActivity) context;
        setWebViewClient(client);
        // Exposes every @JavascriptInterface method of this view to page scripts under the name
        // androidApk.
        addJavascriptInterface(this, "androidApk");
        setClickable(true);
        setWebContentsDebuggingEnabled(true);//允许在Chrome中调试
        setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
        setVerticalScrollBarEnabled(false); //不显示垂直滚动条
        setBackgroundColor(0x14e75);//设置初始颜色
        // The cover is added before any page loads, so it sits over the page until
        // onProgressChanged reaches 100.
        initUI();
        initWebViewSettings();
    }

    private void initUI() {
        if (mImageView == null) {
            mImageView = new ImageView(getContext());
        }
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageResource(CommonTools.getDrawableId("load_006"));
        mImageView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mImageView, params);
    }
    /**
     * 配置webview相关设置
     */
    private void initWebViewSettings(){
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // secure pages load no http content
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true); // 启用或禁用WebView访问文件数据
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        settings.setSupportMultipleWindows(true);//多窗口
        settings.setAppCacheEnabled(true);// 设置H5的缓存打开
        settings.setDatabaseEnabled(true); //允许使用数据库（localStorage是依赖数据库的）
        settings.setDomStorageEnabled(true); // 打开DOM Storage提供JS调用
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓存的大小为无限大
        settings.setAppCachePath(CommonTools.getContext().getDir("appcache", 0).getPath());
        settings.setDatabasePath(CommonTools.getContext().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(CommonTools.getContext().getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setBlockNetworkImage(false); // 是否阻塞加载网络图片  协议http or https
        // Any exception from these API 16 calls is only printed, and setup continues with the
        // chrome client below.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(true); //允许file协议下的JS访问其他文件
                settings.setAllowUniversalAccessFromFileURLs(false); // file pages read other origins only as CORS allows
                settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置webview进度
        setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once and returning true suppresses the native alert box, so the
                // page's alert() returns immediately and nothing is shown.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // 加载到100%的时候才显示游戏主界面
                if (progress == 100) {
                    PrintLog.d(Constants.LOG_TAG, "onProgressChanged");
                    removeView();
                    // 重连不显示主界面
                    if(!Constants.isReload){
                        mActivity.webViewLoadComplete();
                    }
                }
            }


        });

        // Consuming the long click stops the WebView from starting its own long-press handling,
        // such as text selection.
        setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // 禁止长按
                return true;
            }
        });
    }

    private WebViewClient client = new WebViewClient() {

        //设置开始后Webview加载的页面不调用系统浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PrintLog.d(Constants.LOG_TAG, "onPageFinished: url[ " + url + " ]");
            // 重连后且网络可用时，重新初始化游戏路径
            if (Constants.isReload && NetTool.isNetworkAvailable(mActivity)) {
                Constants.isReload = false;
                loadUrl("javascript:initialGamePath('" + Constants.defaultUrl + "')");
            }
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only these four login backgrounds are served locally. The asset name is the text
            // after the last slash: .../login_bg_003.png opens the asset login_bg_003.png. A
            // failed open falls back to the normal network request.
            if (url.contains("login_bg_002.png") || url.contains("login_bg_003.png") || url.contains("login_bg_004.png") || url.contains("login_bg_011.png")) {
                InputStream inputStream = null;
                try {
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    inputStream = CommonTools.getContext().getAssets().open(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return super.shouldInterceptRequest(view, url);
                }
                return new WebResourceResponse("image/png", "UTF-8", inputStream);
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.contains("login_bg_002.png") || url.contains("login_bg_003.png") || url.contains("login_bg_004.png") || url.contains("login_bg_011.png")) {
                InputStream inputStream = null;
                try {
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    inputStream = CommonTools.getContext().getAssets().open(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return super.shouldInterceptRequest(view, request);
                }
                return new WebResourceResponse("image/png", "UTF-8", inputStream);
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

    };

    /**
     * 加载游戏脚本
     */
    private void loadGameJs(){
        PrintLog.d(Constants.LOG_TAG, "javascript:initialGamePath url[ " + Constants.defaultUrl + " ]");
        // Posting queues the injection on the view's thread, so callers on other threads can use
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:initialGamePath('" + Constants.defaultUrl + "')");
            }
        });
    }

    /**
     * 回复主线程显示游戏画面
     */
    private void removeView() {
        // The no-argument helper removes the cover with ViewGroup.removeView through
        // CommonTools.runOnUiThread; clearing mImageView afterwards makes repeat calls do nothing.
        CommonTools.runOnUiThread(new Runnable() {
            public void run() {
                if (mImageView != null) {
                    mImageView.setVisibility(View.INVISIBLE);
                    removeView(mImageView);
                    mImageView = null;
                }
            }
        });
    }


    private void tryEnterApkGame(){
        // Entry needs both the page's init signal and a logged-in game. loadGame and jsInitialed
        // each call this, so whichever runs while both flags are true performs the entry. Clearing
        // jsIsInitial blocks a second entry until the page calls jsInitialed again.
        if (Constants.jsIsInitial && Constants.gameIsLogin) {
            Constants.jsIsInitial = false;
            PrintLog.d(Constants.LOG_TAG, "tryEnterApkGame[ " + "javascript:enterApkGame('" + mResponse + "','" + Constants.mChannelUid + "','"
                    + Constants.GAME_ID + "','" + Constants.clientUserId + "','" + AkSDK.getInstance().getGamePkg() + "')");
            post(new Runnable() {
                @Override
                public void run() {
                    // Arguments reach the page in this order: login response, channel uid, game
                    // id, client user id, game package and SDK partner id, each as a single-quoted
                    // string.
                    loadUrl("javascript:enterApkGame('" + mResponse + "','" + Constants.mChannelUid + "','"
                            + Constants.GAME_ID + "','" + Constants.clientUserId + "','" + AkSDK.getInstance().getGamePkg() + "','" + AkSDK.getInstance().getSdkPartnerid() + "')");
                }
            });
        }
    }

    /**
     * js和Android通信
     * -----JS调用原生JAVA方法
     */

    @JavascriptInterface
    public void logout() {
        PrintLog.d(Constants.LOG_TAG, "JS call Android method : logout()");
        // Clearing gameIsLogin stops tryEnterApkGame from entering until the login flag is set
        // again.
        Constants.gameIsLogin = false;
        AkSDK.getInstance().logout();
    }

    @JavascriptInterface
    public void hideView() {
        PrintLog.d(Constants.LOG_TAG, "JS call Android method : hideView()");
        mActivity.hideView();
    }

    @JavascriptInterface
    public void jsInitialed() {
        PrintLog.d(Constants.LOG_TAG, "JS call Android method : jsInitialed()");
        // The flag is set before tryEnterApkGame, so entry happens now if the game is already
        // logged in and loadGame has stored its response.
        Constants.jsIsInitial = true;
        tryEnterApkGame();
    }

    @JavascriptInterface
    public void jsCallCharge(String serverID, String serverName, String roleId, String roleName, String itemId, String itemName, String money, String itemDesc, String roleLevel,String vip) {
        PrintLog.d(Constants.LOG_TAG, "JS call Android method : jsCallCharge()");
        // Like the other forwarding bridge methods, this passes every argument unchanged and runs
        // the activity method on the bridge thread.
        mActivity.jsCallCharge(serverID, serverName, roleId, roleName, itemId, itemName, money, itemDesc, roleLevel,vip);
    }

    @JavascriptInterface
    public void jsSubmitRoleData(String serverID, String serverName, String roleId, String playerName, String roleLevel, String curServerTime, String vip, String createRoleTime, String roleOperate) {
        mActivity.jsSubmitRoleData(serverID, serverName, roleId, playerName, roleLevel, curServerTime, vip, createRoleTime, roleOperate);
    }


    @JavascriptInterface
    public void jsReload() {
        PrintLog.d(Constants.LOG_TAG, "JS call Android method : jsReload()");
        // The flag is set before reload is queued, so the load it starts sees the flag in
        // onProgressChanged and onPageFinished.
        Constants.isReload = true;
        post(new Runnable() {
            @Override
            public void run() {
                // reload has to run on the view's thread, hence the post from the bridge thread.
                reload();
            }
        });
    }

    @JavascriptInterface
    public void onClickEgretInput(String strText) {
        PrintLog.d(Constants.LOG_TAG, "JS call Android method : onClickEgretInput()");
        mActivity.onClickEgretInput(strText);
    }

    /**
     * 主线程调用游戏依赖web原始js
     */

    public void loadGame(String response) {
        // The response is stored first because tryEnterApkGame reads it from mResponse, whether it
        // runs here or later from jsInitialed.
        mResponse = response;
        loadGameJs();// 加载游戏脚本
        tryEnterApkGame();
    }

    public void loadDefault(){
        // URL_PARAMTER is appended straight after the files directory, so it must hold the rest of
        // the path and the start of the query that &notchHeight= extends.
        final String dirPath = getContext().getFilesDir().getAbsolutePath();
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("file://" + dirPath + Constants.URL_PARAMTER + "&notchHeight="+ Constants.notchHeight);
            }
        });
    }

}
