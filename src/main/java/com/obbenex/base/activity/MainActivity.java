/*
 * Hosts a web-based game behind a native loading screen and hands SDK login, payment and lifecycle
 * events to the AkSDK singleton. onCreate builds a loading view and a hidden game container with a
 * SysWebView, registers the SDK callback, and after the storage permission either copies and
 * unzips bundled assets on first run or reads the local version list and checks for updates. Each
 * stage reports back through onDone, which moves from COPY_ASSETS to unzip, then to CHECK_UPDATE,
 * then to an optional download, and finally to toMainView, which reveals the game. SDK login
 * success calls loginGame, which fetches client settings from the game server and passes them to
 * the page. The page then calls back through the IMainActivity methods for text input, charging
 * and role data, with shared state kept in static Constants fields.
 */
package com.obbenex.base.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.callback.AkResultCallback;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.base.MyApplication;
import com.obbenex.base.bean.RoleInfo;
import com.obbenex.base.bean.SubmitGameRoleInfoUtils;
import com.obbenex.base.common.Constants;
import com.obbenex.base.common.CtrlEnum;
import com.obbenex.base.ctrl.CheckUpdateControl;
import com.obbenex.base.ctrl.CopyAssetsControl;
import com.obbenex.base.ctrl.IProgress;
import com.obbenex.base.ctrl.ZipControl;
import com.obbenex.base.download.DownloadThread;
import com.obbenex.base.http.HttpParam;
import com.obbenex.base.http.RequestManager;
import com.obbenex.base.listener.IMainActivity;
import com.obbenex.base.listener.KeyboardHeightObserver;
import com.obbenex.base.listener.KeyboardHeightProvider;
import com.obbenex.base.tools.ClosableTools;
import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.tools.NetTool;
import com.obbenex.base.tools.PermissionsLogUtils;
import com.obbenex.base.tools.PrintLog;
import com.obbenex.base.tools.SPUtil;
import com.obbenex.base.tools.SizeConverter;
import com.obbenex.base.tools.Utils;
import com.obbenex.base.view.CustomEditText;
import com.obbenex.base.view.MaskImage;
import com.obbenex.base.view.SysWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@SuppressWarnings("deprecation")
@RuntimePermissions
public class MainActivity extends Activity implements IMainActivity, IProgress, KeyboardHeightObserver, OnNotchCallBack {

    /**
     * The single web view of the game, created in initWebView and destroyed and set to null in
     * onDestroy, so every later use checks it for null first.
     */
    private SysWebView mWebView;

    /**
     * Loading screen root; toMainView clears it and sets it to null, so a second toMainView skips
     * that block.
     */
    private RelativeLayout mLoadingRoot;
    /**
     * Stays GONE until toMainView runs. Its visibility is the "game is shown" test used by the SDK
     * init callback and by onKeyboardHeightChanged.
     */
    private RelativeLayout mWebGameRoot;
    /**
     * Mirrors the SP_INITIAL flag: false makes UNZIP_ASSETS continue to checkUpdate and then
     * persist true, and true sends UNZIP_ASSETS straight to the main view.
     */
    private boolean isInitialed = false;


    //EGRET custom input view
    private RelativeLayout mEditLayout;
    /**
     * Native text field that stands in for page input; its text is sent to the page on Done or
     * when the keyboard closes.
     */
    private CustomEditText mEditText;
    /**
     * Created in initEvent and closed in onDestroy; onResume and onPause attach and detach this
     * activity as its observer.
     */
    private KeyboardHeightProvider mKeyboardHeightProvider;
    /**
     * Set from the last reported keyboard height (> 0). hideSoftInput only asks the IME to hide
     * while this is true.
     */
    private boolean isKbShow = false;


    //check update and unzip Util
    private CheckUpdateControl checkUpdateControl = null;
    /**
     * Created on first use in unZipAssets and reused after that.
     */
    private ZipControl zipControl = null;

    //loading progress
    private MaskImage mImgProBar;
    private TextView mTextView;
    private FrameLayout loadProgress;
    private ImageView mImgProBg;
    private ImageView mImgProBox;
    /**
     * One RoleInfo is reused; jsSubmitRoleData overwrites every field on each call.
     */
    private RoleInfo mInfo;
    /**
     * Label of the current stage from initialProgress; onProgress appends the percentage to it.
     */
    private String desc;
    /**
     * Last percentage drawn, so onProgress can skip repeated values.
     */
    private int curPercent;
    private FrameLayout mWebContentView;
    /**
     * Set only by SDK result code 1 and never cleared here. It gates the relogin button, the back
     * key and the retry of init.
     */
    private boolean isInitSuccess=false;
    private Button mButton;
    /**
     * One-shot flag: the first automatic login, started from either the init callback or
     * toMainView, sets it false so the other path does not log in again.
     */
    private boolean isShowLogin=true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initEvent because initEvent attaches listeners to views that
        // initView looks up. initSDK comes last so its callback finds the views ready.
        super.onCreate(savedInstanceState);
        setContentView(CommonTools.getLayoutId("webview_layout"));
        initView();
        initEvent();
        initSDK(savedInstanceState);
        // Passing this as the OnNotchCallBack makes onNotchPropertyCallback shift the input field
        // once the notch size is known.
        NotchTools.getFullScreenTools().showNavigation(false).fullScreenUseStatusForActivityOnCreate(this, this);
    }


    private void initEvent() {
        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        // Posted to the content view so the provider starts on a later pass of the UI loop, after
        // the view is attached to the window.
        mWebContentView.post(() -> mKeyboardHeightProvider.start());
        mEditText.setOnClickListener(v -> Utils.showSoftInputFromWindow(mEditText));
        // Pressing back in the field only hides the input layer and keyboard; unlike Done, nothing
        // is sent to the page.
        mEditText.setBackListener(text -> {
            if (mEditLayout != null) {
                mEditLayout.setVisibility(View.INVISIBLE);
            }
            Utils.hideInputManager(mEditText);
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every action is consumed, because true is returned for all ids.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                    String strText = mEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(strText)) {
                        strText = "";
                    }
                    // JSONObject.quote wraps the text in quotes and escapes it, so it forms a
                    // valid JavaScript string literal; for example, He said "hi" becomes "He said
                    // \"hi\"".
                    mWebView.loadUrl("javascript:androidSendText2Egret(" + JSONObject.quote(strText) + ")");
                    if (mEditLayout != null) {
                        mEditLayout.setVisibility(View.INVISIBLE);
                    }
                    Utils.hideNavigationBar(MainActivity.this);
                    Utils.hideInputManager(mEditText);
                }
                return true;
            }
        });
        // The relogin button does nothing until the SDK reports init success. After that it shows
        // a toast if Constants.sdkIsLogin is already true, or otherwise starts an SDK login.
        mButton.setOnClickListener(view -> {
            if (isInitSuccess){
                if (Constants.sdkIsLogin){
                    Utils.showToastTips("请勿重复登录");
                }else {
                    AkSDK.getInstance().login();
                }
            }

        });
    }

    private void initSDK(Bundle savedInstanceState) {
        // The callback is registered before init so that the init result (code 1 or 2) reaches it.
        AkSDK.getInstance().setResultCallback(callback);
        AkSDK.getInstance().init(this);
        AkSDK.getInstance().onCreate(savedInstanceState);
        PrintLog.d(Constants.LOG_TAG,"Main initSDK()");
    }

    private void initView() {
        initLoadingView();
        initWebGameContentView();
        // The generated dispatcher runs initialAssetsLocalRes at once if WRITE_EXTERNAL_STORAGE is
        // granted, or otherwise requests it. A denial leads to onWriteDenied or onWriteAskAgain,
        // and both end in the exit dialog.
        MainActivityPermissionsDispatcher.initialAssetsLocalResWithPermissionCheck(this);
    }

    private void initLoadingView() {
        mLoadingRoot = findViewById(CommonTools.getId("loading_root"));
        loadProgress = findViewById(CommonTools.getId("loadProgress"));
        mImgProBar = findViewById(CommonTools.getId("img_proBar"));
        mTextView = findViewById(CommonTools.getId("txtMsg"));
        mImgProBg = findViewById(CommonTools.getId("img_pro_bg"));
        mImgProBox = findViewById(CommonTools.getId("img_pro_box"));
        // Must come after the lookups above, because it changes the layout params of those views.
        resetImgLay();
        mLoadingRoot.setVisibility(View.VISIBLE);
    }

    private void initWebGameContentView() {
        mWebGameRoot = findLayoutView("webGame_root");
        mWebContentView = findLayoutView("web_content_view");
        mEditText = findLayoutView("edit_input");
        mEditLayout = findLayoutView("edit_root_view");
        mButton = findLayoutView("btn_reLogin");
        // initWebView adds to mWebContentView, so that view has to be looked up first.
        initWebView();
        mWebGameRoot.setVisibility(View.GONE);
    }

    /**
     * Entry to the update check. With no network it shows a dialog that opens the wireless
     * settings and then quits, without any retry. Otherwise CheckUpdateControl reports back
     * through onDone(CHECK_UPDATE).
     */
    protected void checkUpdate() {
        if (!NetTool.isAvailable(CommonTools.getContext())) {
            Utils.showCustomDialog(MainActivity.this)
                    .setDialogTitle(CommonTools.getStringId("defTitle"))
                    .setContentText(CommonTools.getStringId("netTips"))
                    .setShowOneButton()
                    .setBtnConfirmText(CommonTools.getStringId("goSetting"))
                    .setConfirmClickListener(dialog -> {
                        dialog.dismiss();
                        NetTool.openWirelessSettings(MainActivity.this);
                        exitGame();
                    }).show();
            return;
        }

        // The stored resource version, or Constants.curResVersion when none has been saved.
        // UNZIP_ASSETS saves the value just before it calls this method.
        int version = SPUtil.getInt(CommonTools.getContext(), Constants.SP_VERSION, Constants.curResVersion);
        // The control is built once, so a later call reuses the version read on the first call.
        if (checkUpdateControl == null) {
            checkUpdateControl = new CheckUpdateControl(this, version);
        }
        AkSDK.getInstance().CheckUpdateStart();
        checkUpdateControl.checkUpdate();
    }

    /**
     * Start of the resource pipeline, run only once storage permission is granted. On first run
     * the copy continues through onDone(COPY_ASSETS). After that the version list is read on a
     * worker thread to keep file IO off the UI thread, and checkUpdate is posted back only after
     * Constants.localMap is filled.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void initialAssetsLocalRes() {
        isInitialed = SPUtil.getBoolean(CommonTools.getContext(), Constants.SP_INITIAL, false);
        if (!isInitialed) {
            CopyAssetsControl control = new CopyAssetsControl(this);
            control.tryToCopyZip();
        } else {
            final String localVersionPath = getFilesDir().getAbsolutePath() + File.separator + Constants.LOCAL_VERSION_PATH;
            new Thread(() -> {
                readLocalResVersionList(localVersionPath);
                CommonTools.runOnUiThread(this::checkUpdate);
            }).start();
        }
    }

    /**
     * Fills Constants.localMap from a text file. The first line is skipped, and every later
     * non-empty line is split as name,version; for example "js/main.js, 12" maps "js/main.js" to
     * 12. A line without a comma, or with a version that is not a number, throws into the catch,
     * and entries read before that line stay in the map.
     */
    private void readLocalResVersionList(String path) {
        File loadFile = new File(path);
        PrintLog.d(Constants.LOG_TAG, "LocalResPath:" + path);
        BufferedReader bufferedReader = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(loadFile), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(reader);
            String line;
            boolean first = true;
            while ((line = bufferedReader.readLine()) != null) {
                if (first) {
                    first = false;
                    continue;
                }
                if (TextUtils.isEmpty(line))
                    continue;
                // Only the version is trimmed; spaces around the name stay in the key.
                String[] infos = line.split(",");
                Constants.localMap.put(infos[0], Integer.parseInt(infos[1].trim()));
            }
            bufferedReader.close();
            reader.close();
        } catch (Exception e) {
            PrintLog.e(Constants.LOG_TAG, "读取文件报错" + path);
            e.printStackTrace();
            // If the list cannot be read, needToUpdate is cleared, so CHECK_UPDATE will not offer
            // a download based on it.
            Constants.needToUpdate = false;
        } finally {
            ClosableTools.close(bufferedReader);
            ClosableTools.close(reader);
        }
    }


    private void initWebView() {
        mWebView = new SysWebView(this);
        mWebContentView.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Keeps the screen awake while the game container is attached.
        mWebContentView.setKeepScreenOn(true);
    }

    private void unZipAssets() {
        if (zipControl == null)
            zipControl = new ZipControl(this);
        zipControl.tryUnZipAssets();
    }

    /**
     * Receives every SDK result as an integer code plus a JSON payload. The cases below change
     * login and init state, start the game login, reload the page or exit; the rest only log.
     */
    private AkResultCallback callback = new AkResultCallback() {
        @Override
        public void onResult(int code, JSONObject content) {
            switch (code) {
                case 1:
                    //初始化成功
                    try {
                        PrintLog.d(Constants.LOG_TAG, "游戏game_id" + content.getString("game_id"));
                        PrintLog.d(Constants.LOG_TAG, "联运平台partner_id" + content.getString("partner_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PrintLog.d(Constants.LOG_TAG, "getGamePkg()" + AkSDK.getInstance().getGamePkg());
                    PrintLog.d(Constants.LOG_TAG, "getChannelId()" + AkSDK.getInstance().getChannelId());
                    PrintLog.d(Constants.LOG_TAG, "getSdkPartnerid()" + AkSDK.getInstance().getSdkPartnerid());
                    isInitSuccess=true;
                    // Logs in at once only if the game view is already shown. Otherwise toMainView
                    // will start the login when it reveals the game.
                    if (mWebGameRoot!=null&&mWebGameRoot.getVisibility()==View.VISIBLE&&isShowLogin) {
                        isShowLogin=false;
                        AkSDK.getInstance().login();
                    }

                    break;
                case 2:
                    //初始化失败
                    PrintLog.e(Constants.LOG_TAG, "初始化失败");
                    // Each failure report before the first success calls init again, so retries
                    // continue for as long as failures keep arriving.
                    if (!isInitSuccess){
                        AkSDK.getInstance().init(MainActivity.this);
                    }

                    break;
                case 3:
                    //登录成功
                    Constants.sdkIsLogin = true;
                    mButton.setVisibility(View.INVISIBLE);
                    PrintLog.d(Constants.LOG_TAG, "登录成功");
                    // The keys are read in order. If one is missing, the fields after it keep
                    // their old values and loginGame is not called, while sdkIsLogin stays true
                    // and the button stays hidden.
                    try {
                        Constants.clientUserId = content.getString("userid");
                        Constants.tokenId = content.getString("token");
                        Constants.uid = content.getString("uid");
                        // The credentials must be stored in Constants first, because loginGame
                        // reads them from there. Both permission-denial handlers also call
                        // loginGame, so the login goes ahead whatever the permission outcome.
                        MainActivityPermissionsDispatcher.loginGameWithPermissionCheck(MainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    PrintLog.e(Constants.LOG_TAG, "登录失败");
                    //登录失败
                    Constants.sdkIsLogin = false;
                    break;
                case 5:
                    //切换账号成功
                    PrintLog.d(Constants.LOG_TAG, "切换账号成功");
                    break;
                case 6:
                    //切换账号失败
                    PrintLog.d(Constants.LOG_TAG, "切换账号失败");
                    break;
                case 7:
                    //注销成功
                    PrintLog.d(Constants.LOG_TAG, "注销成功");
                    Constants.sdkIsLogin = false;
                    // After logout the page is reloaded, and 500 ms later the SDK login is opened
                    // again through the shared handler.
                    reload();
                    CommonTools.getHandler().postDelayed(()->AkSDK.getInstance().login(), 500);
                    break;
                case 8:
                    //注销失败
                    PrintLog.e(Constants.LOG_TAG, "注销失败");
                    break;
                case 9:
                    //支付成功
                    PrintLog.d(Constants.LOG_TAG, "支付成功:" + content.toString());
                    break;
                case 11:
                    //支付失败
                    PrintLog.d(Constants.LOG_TAG, "支付失败");
                    break;
                case 12:
                    //响应cp退出，游戏开发商处理游戏关闭游戏逻辑
                    PrintLog.d(Constants.LOG_TAG, "游戏开发商处理游戏关闭游戏逻辑");
                    // Code 12 closes the app through the same delayed exit used everywhere else.
                    exitGame();
                    break;
                case 13:
                    PrintLog.d(Constants.LOG_TAG, "支付取消:");
                    //取消支付
                    break;
                case 100:
                    PrintLog.d(Constants.LOG_TAG, "授权回调成功");
                    break;
                case 101:
                    PrintLog.d(Constants.LOG_TAG, "拒绝授权");
                    break;
                case 102:
                    PrintLog.d(Constants.LOG_TAG, "拒绝授权并不再提醒");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds the SDK pay request from the order JSON returned by the charge request. itemDesc must
     * contain at least one "_", because the part after the first "_" becomes the product
     * description. Otherwise indexing descParts[1] throws.
     */
    private void gamePay(JSONObject order) throws Exception {
        String itemDesc = order.getString("itemDesc");
        String[] descParts = itemDesc.split("_");
        // Utils.priceF2Y turns the order's money string into the decimal text parsed below.
        // requireNonNull throws if it returns null, and the caller's catch logs the failure.
        String money = Utils.priceF2Y(order.getString("money"), 2);
        float price = Float.parseFloat(Objects.requireNonNull(money));
        AkPayParam payInfo = new AkPayParam();
        payInfo.setUserid(Constants.clientUserId);
        payInfo.setCpBill(order.getString("orderNo"));
        payInfo.setProductId(order.getString("itemId"));
        payInfo.setProductName(order.getString("itemName"));
        // Takes only the second "_" segment: "a_b_c" gives "b", not "b_c".
        payInfo.setProductDesc(descParts[1]);
        payInfo.setServerId(order.getString("serverID"));
        payInfo.setServerName(order.getString("serverName"));
        payInfo.setRoleId(order.getString("roleId"));
        payInfo.setRoleName(order.getString("roleName"));
        // JSONObject.getInt also accepts a number written as a string, such as "35".
        payInfo.setRoleLevel(order.getInt("roleLevel"));
        payInfo.setPrice(price);
        // The order number is sent both as the bill id and as the extension field.
        payInfo.setExtension(order.getString("orderNo"));
        AkSDK.getInstance().pay(payInfo);
    }

    /**
     * The return type is inferred from the assignment target with no check, so a view of a
     * different class fails with ClassCastException at the assignment.
     */
    private <T extends View> T findLayoutView(String name) {
        return findViewById(CommonTools.getId(name));
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrintLog.d(Constants.LOG_TAG, "-->main onStart");
        AkSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrintLog.d(Constants.LOG_TAG, "-->main onResume");
        if (mWebView != null) {
            mWebView.onResume();
            // The page hears of resume and pause only after the game login succeeded, which is
            // when gameIsLogin becomes true.
            if (Constants.gameIsLogin) {
                mWebView.loadUrl("javascript:onJavaResume()");
            }
        }
        AkSDK.getInstance().onResume();
        // The keyboard observer is attached only while the activity is in the foreground; onPause
        // detaches it.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PrintLog.d(Constants.LOG_TAG, "-->main onRestart");
        AkSDK.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrintLog.d(Constants.LOG_TAG, "-->main onPause");
        if (mWebView != null) {
            mWebView.onPause();
            if (Constants.gameIsLogin) {
                mWebView.loadUrl("javascript:onJavaPause()");
            }
        }
        AkSDK.getInstance().onPause();
        mKeyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrintLog.d(Constants.LOG_TAG, "-->main onStop");
        AkSDK.getInstance().onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrintLog.d(Constants.LOG_TAG, "-->main onDestroy");
        AkSDK.getInstance().onDestroy();
        if (mWebView != null) {
            // The clients are detached before destroy so no callback reaches this activity while
            // the view is torn down.
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }

        if (loadProgress != null) {
            loadProgress = null;
        }
        if (checkUpdateControl != null) {
            checkUpdateControl = null;
        }
        if (zipControl != null) {
            zipControl = null;
        }
        desc = null;
        mKeyboardHeightProvider.close();
        android.os.Process.killProcess(MyApplication.getMainThreadId());
        System.exit(0);
    }

    /**
     * Asks the IME to hide only while the keyboard is believed open. If it is already closed but
     * the input layer is still visible, only the layer is hidden, without sending its text.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null && isKbShow) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (!isKbShow && mEditLayout != null && mEditLayout.getVisibility() == View.VISIBLE) {
            mEditLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Runs on the UI thread because the HTTP callbacks call it. Its only button exits the game.
     */
    public void showErrorAlert(final int stringId) {
        CommonTools.runOnUiThread(() -> Utils.showCustomDialog(this)
                .setDialogTitle(CommonTools.getStringId("errorTitle"))
                .setContentText(stringId)
                .setBtnConfirmText("退出游戏")
                .setShowOneButton()
                .setConfirmClickListener(dialog -> exitGame())
                .show());
    }

    private void resetImgLay() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The bar is sized from the screen in integer arithmetic. On a 1920x1080 landscape screen,
        // width is 1080*550/672 = 883 and height is 1920*37/1120 = 63.
        final int bxW = dm.heightPixels * 550 / 672;
        final int bxH = dm.widthPixels * 37 / 1120;
        // The same size goes to the background, frame and bar images so they overlap exactly.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImgProBg.getLayoutParams();
        lp.width = bxW;
        lp.height = bxH;
        mImgProBg.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mImgProBox.getLayoutParams();
        lp2.width = bxW;
        lp2.height = bxH;
        mImgProBox.setLayoutParams(lp2);
        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) mImgProBar.getLayoutParams();
        lp3.width = bxW;
        lp3.height = bxH;
        mImgProBar.setLayoutParams(lp3);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) loadProgress.getLayoutParams();
        // Integer division here as well: on a 1920-wide screen the margin is 1920*10/1120 = 17.
        lp4.bottomMargin = dm.widthPixels * 10 / 1120;
        loadProgress.setLayoutParams(lp4);
    }


    // true when the focused view is an EditText and the touch lies outside it
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Touches count only when the focused view is an EditText; any other view returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are exclusive, so a touch exactly on an edge counts as outside. For a
            // field at left 100 that is 200 wide, x = 100 or x = 300 hides the keyboard.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Checked only on ACTION_DOWN. Exceptions are swallowed and super is always called, so
            // the touch still reaches its view.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    hideSoftInput(v.getWindowToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PrintLog.d(Constants.LOG_TAG, "-->main onActivityResult");
        // Every activity result goes to the SDK, which owns the screens started for login and
        // payment.
        AkSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PrintLog.d(Constants.LOG_TAG, "MainActivity onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go first to the generated dispatcher, which runs or refuses the permission-gated
        // methods, and then to the SDK for its own requests.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        AkSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both denial paths for storage show the same dialog, and both of its buttons end the game.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onWriteAskAgain() {
        PrintLog.d(Constants.LOG_TAG, "LoadingActivity onWriteAskAgain 用户勾选不在询问并且拒绝授权");
        showDialog();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onWriteDenied() {
        PrintLog.d(Constants.LOG_TAG, "LoadingActivity onWriteDenied 用户拒绝授权");
        showDialog();
    }

    /**
     * Both buttons dismiss the dialog and exit. Confirm first opens the app's permission settings,
     * and the exit follows 500 ms later.
     */
    private void showDialog() {
        final int titleId = CommonTools.getStringId("permissionTitle");
        final int msgId = CommonTools.getStringId("notifyMsg");
        Utils.showCustomDialog(MainActivity.this)
                .setDialogTitle(titleId)
                .setContentText(msgId)
                .setBtnConfirmText(CommonTools.getStringId("goSetting"))
                .setConfirmClickListener(dialog -> {
                    PermissionsLogUtils.toPermissionSetting(MainActivity.this);
                    dialog.dismiss();
                    exitGame();

                })
                .setCancelClickListener(dialog -> {
                    dialog.dismiss();
                    exitGame();
                })
                .show();
    }

    @Override
    public void onClickEgretInput(String strText) {
        CommonTools.runOnUiThread(() -> {
            mEditLayout.setVisibility(View.VISIBLE);
            mEditText.setText(strText);
            mEditText.setSelection(mEditText.length());
            mEditText.callOnClick();
        });
    }


    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Keyboard changes are ignored until the game container is visible.
        if (mWebGameRoot != null && View.VISIBLE == mWebGameRoot.getVisibility()) {
            PrintLog.i(Constants.LOG_TAG, "onKeyboardHeightChanged in pixels: " + height);
            isKbShow = height > 0;
            int rootHeight = getWindow().getDecorView().getRootView().getHeight();
            // Places the input layer just above the keyboard. With a root height of 1080, a layer
            // of 100 and a keyboard of 400, y = 1080 - (100 + 400) = 580; with the keyboard
            // closed, y = 980.
            int subHeight = rootHeight - (mEditLayout.getHeight() + height);
            mEditLayout.setY(subHeight);
            // Closing the keyboard while the layer is visible commits the text to the page, just
            // as the Done action does.
            if (height <= 0 && mEditLayout.getVisibility() == View.VISIBLE) {
                mEditLayout.setVisibility(View.INVISIBLE);
                Utils.hideNavigationBar(MainActivity.this);
                String strText = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(strText)) {
                    strText = "";
                }
                mWebView.loadUrl("javascript:androidSendText2Egret(" + JSONObject.quote(strText) + ")");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PrintLog.d(Constants.LOG_TAG, "-->main onNewIntent");
        AkSDK.getInstance().onNewIntent(intent);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Full screen is applied again each time the window regains focus.
        if (hasFocus) {
            NotchTools.getFullScreenTools().showNavigation(false).fullScreenUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        int notchHeight = NotchTools.getFullScreenTools().getNotchHeight(getWindow());
        PrintLog.d(Constants.LOG_TAG, "notchHeight ------> : " + notchHeight);
        // The top margin of the notch property is used as a left offset for the field. It is added
        // to the current margin, so each callback adds to it again.
        int notchLeft = notchProperty.getMarginTop();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
        layoutParams.leftMargin = layoutParams.leftMargin + notchLeft;
        // Stored as a string in Constants.notchHeight.
        Constants.notchHeight = "" + notchLeft;
        mEditText.setLayoutParams(layoutParams);
    }

    @Override
    public void initialProgress(String desc) {
        // This may be called off the UI thread, so the label is set through the shared handler.
        this.desc = desc;
        CommonTools.getHandler().post(() -> mTextView.setText(this.desc));
    }

    @Override
    public void onProgress(long cur, long total) {
        // cur is capped at total, so the value never passes 100. total must be positive: zero
        // makes the long division throw ArithmeticException.
        long p = (cur >= total) ? total : cur;
        // Integer percentage: cur 512 of total 2048 gives 51200 / 2048 = 25.
        int percent = (int) ((p * 100) / total);
        if (percent == curPercent) {
            return;
        }
        curPercent = percent;
        // The runnable reads curPercent when it runs, so it shows the latest value even if several
        // updates are queued.
        CommonTools.getHandler().post(() -> {
            mTextView.setText(desc + "(" + curPercent + "%)");
            mImgProBar.setProgress(curPercent);
        });
    }

    /**
     * Reveals the game and loads the default page on the UI thread. The login check runs at once
     * on the calling thread. If the SDK has not finished init yet, the code 1 callback starts the
     * login once it sees the container visible.
     */
    private void toMainView() {
        PrintLog.d(Constants.LOG_TAG, "MainActivity toMainView");
        CommonTools.runOnUiThread(() -> {
            mWebGameRoot.setVisibility(View.VISIBLE);
            if (mLoadingRoot != null) {
                mLoadingRoot.setVisibility(View.INVISIBLE);
                mLoadingRoot.removeAllViews();
                mLoadingRoot = null;
            }
            if (mWebView != null) {
                mWebView.loadDefault();
            }
        });
        if (isInitSuccess&&isShowLogin) {
            isShowLogin=false;
            AkSDK.getInstance().login();
        }
    }

    /**
     * Fills the download size into the update template. Confirm starts the download, and cancel
     * exits the game.
     */
    private void showUpdateResDialog() {
        final String fileLength = SizeConverter.BTrim.convert(Constants.fileLength);
        String updateMsg = CommonTools.getString(CommonTools.getStringId("htmlUpdateTips"));
        final String alertMessage = String.format(updateMsg, fileLength);
        Utils.showCustomDialog(MainActivity.this)
                .setDialogTitle(CommonTools.getStringId("defTitle"))
                .setContentHtmlText(alertMessage)
                .setBtnConfirmText("更新")
                .setConfirmClickListener(dialog -> {
                    dialog.dismiss();
                    downloadAssets();
                })
                .setCancelClickListener(dialog -> {
                    dialog.dismiss();
                    exitGame();
                }).show();
    }

    private void downloadAssets() {
        final String fileLength = SizeConverter.BTrim.convert(Constants.fileLength);
        final String updateMsg = CommonTools.getString(CommonTools.getStringId("updateMsg"));
        // The handler is bound to the main looper, so each case below can update the views
        // directly.
        DownloadThread.download(Constants.fileList,
                Constants.downloadUrl,
                getFilesDir().getAbsolutePath(),
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // 201 resets the bar to zero and shows the starting text.
                            case 201: {
                                mImgProBar.setProgress(0);
                                mTextView.setText(String.format(updateMsg, "0", fileLength, "开始"));
                            }
                            break;
                            // 204 logs the message text, clears needToUpdate and shows the ERROR
                            // dialog through onDone.
                            case 204: {
                                PrintLog.e(Constants.LOG_TAG, (String) msg.obj);
                                Constants.needToUpdate = false;
                                onDone(CtrlEnum.ERROR);
                            }
                            break;
                            case 202: {
                                // 202 carries the bytes loaded so far as a float in msg.obj.
                                float len = (float) msg.obj;
                                String loadedSize = SizeConverter.ArbitraryTrim.convert(len);
                                // For example, 5,242,880 bytes of 10,485,760 gives 50.
                                int percent = (int) ((len * 100) / Constants.fileLength);
                                mTextView.setText(String.format(updateMsg, loadedSize, fileLength, "正在"));
                                mImgProBar.setProgress(percent);
                            }
                            break;
                            case 203: {
                                // 203 saves curResVersion so the next launch checks updates from
                                // the new version, then shows the game.
                                SPUtil.putInt(CommonTools.getContext(), Constants.SP_VERSION, Constants.curResVersion);
                                toMainView();
                            }
                            break;
                        }
                    }
                });
    }

    @Override
    public void onDone(CtrlEnum ce) {
        switch (ce) {
            case CHECK_UPDATE:
                //检查更新
                AkSDK.getInstance().CheckUpdateFinish();
                // A download is offered only when an update is flagged and at least one file is
                // listed.
                if (Constants.needToUpdate && Constants.fileList.size() > 0) {
                    CommonTools.runOnUiThread(this::showUpdateResDialog);
                } else {
                    toMainView();
                }
                break;
            case UNZIP_ASSETS:
                //解压assets里的zip包
                AkSDK.getInstance().UnzipResFinish();
                // The version is saved before checkUpdate, which reads it back from
                // SharedPreferences.
                SPUtil.putInt(CommonTools.getContext(), Constants.SP_VERSION, Constants.curResVersion);
                PrintLog.d(Constants.LOG_TAG, "资源解压完毕");
                if (!isInitialed) {
                    isInitialed = true;
                    SPUtil.putBoolean(CommonTools.getContext(), Constants.SP_INITIAL, true);
                    checkUpdate();
                } else {
                    this.toMainView();
                }
                break;
            case COPY_ASSETS:
                //拷贝assets里的zip包
                PrintLog.d(Constants.LOG_TAG, "copy end");
                AkSDK.getInstance().UnzipResStart();
                unZipAssets();
                break;
            case ERROR:
                PrintLog.d(Constants.LOG_TAG, "ERROR");
                CommonTools.runOnUiThread(() -> Utils.showCustomDialog(this)
                        .setContentText(CommonTools.getStringId("crashError"))
                        .setShowOneButton()
                        .setBtnConfirmText("退出游戏")
                        .setConfirmClickListener(dialog -> {
                            dialog.dismiss();
                            exitGame();
                        })
                        .show());
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(CtrlEnum ce, String msg) {

    }

    /**
     * Posted to the UI thread because the SDK logout callback calls it.
     */
    public void reload() {
        CommonTools.runOnUiThread(() -> {
            if (mWebView != null) {
                mWebView.reload();
            }
        });
    }

    //发调用支付接口请求
    @Override
    public void jsCallCharge(String serverID, String serverName, String roleId, String roleName
            , String itemId, String itemName, String money, String itemDesc, String roleLevel, String vip) {
        HttpParam params = new HttpParam();
        params.addParam("money",money);
        params.addParam("openid",Constants.clientUserId);
        params.addParam("channelUID",Constants.mChannelUid);
        params.addParam("serverID",serverID);
        params.addParam("serverName",serverName);
        params.addParam("roleId",roleId);
        params.addParam("roleName",roleName);
        params.addParam("itemId",itemId);
        params.addParam("itemName",itemName);
        params.addParam("itemDesc",itemDesc);
        params.addParam("roleLevel",roleLevel);
        params.addParam("roleVip",vip);
        RequestManager.getAsync(String.format("%s/%s?%s",Constants.BASE_URL,Constants.CHARGE_PATH,
                params.getQueryString()),new RequestManager.IHttpReqCallback<Response>() {
            @Override
            public void onHttpError(Exception e) {
                PrintLog.e(Constants.LOG_TAG, "errorMsg:" + e);
            }

            @Override
            public void onHttpFailure(String result) {
                PrintLog.e(Constants.LOG_TAG, result);
            }

            @Override
            public void onHttpSuccess(Response response) {
                try {
                    // The response body is read once here, and any parse or pay error lands in the
                    // catch below.
                    gamePay(new JSONObject(response.body().string()));
                } catch (Exception e) {
                    PrintLog.e(Constants.LOG_TAG, "errorMsg:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void jsSubmitRoleData(String serverID, String serverName, String roleId, String playerName
            , String roleLevel, String curServerTime, String vip, String createRoleTime, String roleOperate) {
        // Builds the RoleInfo once and overwrites all nine fields on each call, then submits it
        // and stores it as the current role.
        if (mInfo == null) {
            mInfo = new RoleInfo();
        }
        mInfo.setServerId(serverID);
        mInfo.setServerName(serverName);
        mInfo.setPlayerId(roleId);
        mInfo.setPlayerName(playerName);
        mInfo.setRoleLevel(roleLevel);
        mInfo.setCurServerTime(curServerTime);
        mInfo.setVipLevel(vip);
        mInfo.setDataType(roleOperate);
        mInfo.setCreateRoleTime(createRoleTime);
        SubmitGameRoleInfoUtils.submit(MainActivity.this, mInfo);
        SubmitGameRoleInfoUtils.setRoleInfo(mInfo);
    }

    //登录游戏
    @Override
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void loginGame() {
        Utils.showLoadingDialog(this,"正在进入游戏");
        HttpParam params = new HttpParam();
        params.addParam("channelUID",Constants.mChannelUid);
        params.addParam("gameid",Constants.GAME_ID);
        params.addParam("userid",Constants.clientUserId);
        params.addParam("token",Constants.tokenId);
        params.addParam("uid",Constants.uid);
        RequestManager.getAsync(String.format("%s/%s?%s",Constants.BASE_URL,Constants.LOGIN_PATH,
                params.getQueryString()),new RequestManager.IHttpReqCallback<Response>() {
            @Override
            public void onHttpError(Exception e) {
                PrintLog.e(Constants.LOG_TAG, "errorMsg:" + e);
                Constants.sdkIsLogin = false;
                Utils.hideLoadingDialog();
                showErrorAlert(CommonTools.getStringId("httpError"));
            }

            @Override
            public void onHttpFailure(String result) {
                PrintLog.e(Constants.LOG_TAG, "errorMsg:" + result);
                Constants.sdkIsLogin = false;
                Utils.hideLoadingDialog();
                showErrorAlert(CommonTools.getStringId("httpError"));
            }

            @Override
            public void onHttpSuccess(Response response) {
                Utils.hideLoadingDialog();
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    String clientUrl = json.getString("clientUrl");
                    // Keeps clientUrl up to and including its last "/". For example,
                    // "a/b/index.html" becomes "a/b/"; a URL without any "/" becomes "".
                    Constants.defaultUrl = clientUrl.substring(0, clientUrl.lastIndexOf("/") + 1);
                    // From here on, onResume and onPause notify the page.
                    Constants.gameIsLogin = true;
                    // The server reply is extended with the notice and server-list URLs built from
                    // BASE_URL, and clientUrl is replaced by its trimmed directory.
                    json.put("placardURL",Constants.BASE_URL+"dot/channelNotice.do?");
                    json.put("servers",Constants.BASE_URL+Constants.SERVER_PATH);
                    json.put("clientUrl",Constants.defaultUrl);
                    String imeiStr = NetTool.getPhoneIMEI(CommonTools.getContext());
                    // Falls back to the SDK user id when no IMEI string is returned.
                    json.put("imei", TextUtils.isEmpty(imeiStr) ? Constants.clientUserId : imeiStr);
                    // The whole JSON object goes to the page as one string.
                    mWebView.loadGame(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    PrintLog.e(Constants.LOG_TAG, e.getMessage());
                    showErrorAlert(CommonTools.getStringId("httpError"));
                }
            }
        });
    }

    /**
     * If phone-state permission is refused permanently or once, loginGame is still called, so the
     * login goes ahead anyway.
     */
    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void onAskAgain(){
        PrintLog.d(Constants.LOG_TAG,"MainActivity onAskAgain");
        loginGame();
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void onDenied(){
        PrintLog.d(Constants.LOG_TAG,"MainActivity onDenied");
        loginGame();
    }

    /**
     * Shows the relogin button once the page reports that it has loaded. isShown also checks
     * ancestors, so the button becomes visible when it or its container is hidden.
     */
    public void webViewLoadComplete(){
        if (mButton!=null&&!mButton.isShown()){
            mButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns at once. After 500 ms on the shared handler it finishes the activity, kills the
     * process and exits.
     */
    public void exitGame(){
        PrintLog.d(Constants.LOG_TAG, "-->Game exit.");
        CommonTools.getHandler().postDelayed(() -> {
            finish();
            android.os.Process.killProcess(CommonTools.getMainThreadId());
            System.exit(0);
        },500);
    }

    @Override
    public void onBackPressed(){
        PrintLog.d(Constants.LOG_TAG, "Main onBackPressed()");
        // After init the SDK handles the back key, with setIsCpExitGame(false) set first. Before
        // init a native dialog appears, and only its cancel ("exit") button has a listener here,
        // which quits.
        if (isInitSuccess){
            AkSDK.getInstance().setIsCpExitGame(false);
            AkSDK.getInstance().onBackPressed();
        }else {
            Utils.showCustomDialog(this)
                    .setDialogTitle(CommonTools.getStringId("exitGameTitle"))
                    .setBtnCancelText(CommonTools.getStringId("exit"))
                    .setContentText(CommonTools.getStringId("exitGame"))
                    .setBtnConfirmText(CommonTools.getStringId("runGame"))
                    .setCancelClickListener(dialog -> {
                        dialog.dismiss();
                        exitGame();
                    }).show();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // State restore and save are passed on to the SDK after the framework's own handling.
        super.onRestoreInstanceState(savedInstanceState);
        AkSDK.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AkSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are passed on to the SDK.
        AkSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Hides the relogin button if it is currently shown.
     */
    public void hideView(){
        if (mButton!=null&&mButton.isShown()){
            mButton.setVisibility(View.INVISIBLE);
        }
    }
}
