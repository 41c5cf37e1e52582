/*
 * A base for Robolectric tests that run MainActivity against a local GameServer serving files from
 * a temporary cdn folder. Before each test it resets the Constants statics, writes
 * versionList.txt, starts the server and points the app's base and download addresses at it. Tests
 * launch the activity with chosen permissions and drive the main looper with waitFor until
 * background work settles. They read results from views, the web view's last URL, the latest
 * dialog and the "AkSDK" log.
 */
package com.obbenex.base;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.view.SysWebView;

import gameserver.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would, against the stand-in game server on a loopback port, which
 * Constants.BASE_URL and Constants.downloadUrl point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    protected static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File cdn;
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    /** The server addresses that the app's start gave, before the run points them here. */
    protected String startUrls;

    @Before
    public void startServer() throws Exception {
        // The app's process dies on exit, so each run starts from fresh static state.
        Constants.jsIsInitial = Constants.sdkIsLogin = Constants.gameIsLogin = false;
        Constants.needToUpdate = Constants.isReload = false;
        Constants.clientUserId = Constants.tokenId = Constants.defaultUrl = Constants.uid = null;
        Constants.notchHeight = null;
        Constants.localMap.clear();
        Constants.fileList.clear();
        Constants.fileLength = 0f;
        Constants.totalCount = 0;
        cdn = tmp.newFolder("cdn");
        // A version list of "3" is in place before the server starts; tests can overwrite it with
        // serve.
        serve("localMini/versionList.txt", "3\n");
        server = GameServer.start(cdn);
        // Read before the two lines below, so it still holds the addresses that MyApplication
        // copied from BuildConfig.
        startUrls = Constants.BASE_URL + " " + Constants.downloadUrl;
        Constants.BASE_URL = server.url();
        Constants.downloadUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void serve(String name, String text) throws Exception {
        File file = new File(cdn, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected MainActivity launch(String... granted) {
        // Granted before setup, so the activity's first permission check already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // setup runs create, start and resume and makes the activity visible, so it is on screen
        // when returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The user's answer to the app's permission request, handed on as Android does. */
    protected void answer(Activity activity, int requestCode, String permission, boolean granted) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // A direct call to onRequestPermissionsResult skips the framework step that clears this
        // Activity flag; if it stayed set, the activity's next permission request would be treated
        // as still pending.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** A launch with the given permissions, run until the game view shows. */
    protected MainActivity launchToGame(String... granted) {
        MainActivity activity = launch(granted);
        // The game view appears only after start-up work on background threads, so this needs
        // waitFor rather than a single idle.
        waitFor(() -> view(activity, "webGame_root").getVisibility() == View.VISIBLE);
        return activity;
    }

    /** A first launch with both permissions granted, run until the game login reaches the page. */
    protected MainActivity signedIn() {
        MainActivity activity = launchToGame(STORAGE, PHONE);
        // Counts as signed in once the web view has loaded a javascript:initialGamePath URL;
        // String.valueOf stops a null URL from throwing before any load.
        waitFor(() -> String.valueOf(lastUrl(activity)).startsWith("javascript:initialGamePath"));
        return activity;
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        // A ten-second deadline; the condition is checked before the clock, so one that holds on
        // the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything already posted to the main thread, such as Handler messages from the
            // download and HTTP threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives background threads time to post more work before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(CommonTools.getId(name));
    }

    protected SysWebView web(Activity activity) {
        // The game's web view is the first child of this container.
        return (SysWebView) ((ViewGroup) view(activity, "web_content_view")).getChildAt(0);
    }

    protected String lastUrl(Activity activity) {
        // Robolectric records every loadUrl, javascript: calls included, so this shows what was
        // last sent to the page.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogText(String name) {
        android.widget.TextView text = dialog().findViewById(CommonTools.getId(name));
        return text == null ? null : text.getText().toString();
    }

    protected void click(Dialog dialog, String name) {
        dialog.findViewById(CommonTools.getId(name)).performClick();
    }

    protected String string(String name) {
        return CommonTools.getString(CommonTools.getStringId(name));
    }

    protected List<String> sdkCalls() {
        // Messages logged under "AkSDK", in order, serve as the record of SDK calls.
        return ShadowLog.getLogsForTag("AkSDK").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The app ends its process with System.exit; it is trapped here to keep the test JVM. */
    protected void assertExits(Activity activity, Runnable action) {
        // Allows everything except exit, which becomes a SecurityException that carries the
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Runs delayed main-thread work for a second, so an exit posted with a delay still
            // happens here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // fail throws an AssertionError, which the RuntimeException catch below does not take.
            fail("the app did not exit");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The SecurityException may arrive wrapped in another exception, so the cause chain is
            // walked to find it.
            while (!(cause instanceof SecurityException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause), cause instanceof SecurityException && cause.getMessage().startsWith("exit"));
        } finally {
            // Removed in finally, so later tests run without the trap.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing() || activity.isDestroyed());
    }
}
