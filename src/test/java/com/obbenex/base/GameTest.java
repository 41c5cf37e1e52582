/*
 * Takes MainActivity past the loading screen into the SysWebView game page and checks what comes
 * next: the page URL and the cover's removal, sign-in through the SDK and the JavaScript calls
 * that pass the login to the page, the error dialog on a failed login request, logout and reload,
 * lifecycle forwarding, images answered from assets, and the notch offset. Most tests get there
 * through launchToGame or signedIn and then compare lastUrl(activity) with an expected javascript:
 * call, so their checks depend on the order in which the activity loads those calls.
 */
package com.obbenex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.view.SysWebView;

import java.io.InputStream;
import java.time.Duration;

import notchtools.geek.com.notchtools.core.NotchProperty;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The game view, sign-in, logout, reload, lifecycle, the bundled images and the notch. */
public class GameTest extends AppTestCase {

    @Test
    public void gameViewLoadsPageAndDropsCoverAtFullProgress() {
        MainActivity activity = launchToGame(STORAGE);
        waitFor(() -> lastUrl(activity) != null);
        // The page is read from the app's files directory. notchHeight=0 matches the "0" that
        // LaunchTest finds in Constants.notchHeight before any notch callback has run.
        assertEquals("file://" + activity.getFilesDir().getAbsolutePath()
                + "/apk_9130.html?code=1&channelType=apk&notchHeight=0", lastUrl(activity));
        SysWebView web = web(activity);
        // The web view starts with one child, the cover. A progress of 100 through the chrome
        // client removes it and leaves none.
        assertEquals(1, web.getChildCount());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(0, web.getChildCount());
        assertEquals(View.VISIBLE, view(activity, "btn_reLogin").getVisibility());
        // hideView makes the re-login button INVISIBLE, which keeps its layout space, instead of
        // GONE.
        web.hideView();
        assertEquals(View.INVISIBLE, view(activity, "btn_reLogin").getVisibility());
        // File pages may not reach other origins, and pages loaded over HTTPS never load HTTP
        // content.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void signInLogsInThroughSdkAndHandsLoginToPage() throws Exception {
        MainActivity activity = signedIn();
        assertTrue(Constants.sdkIsLogin);
        assertTrue(Constants.clientUserId.startsWith("user"));
        assertEquals(server.url() + "game/", Constants.defaultUrl);
        // The login answer sets defaultUrl to the server's game/ path, and the page gets that path
        // as the argument of initialGamePath.
        assertEquals("javascript:initialGamePath('" + server.url() + "game/')", lastUrl(activity));
        // enterApkGame follows only after the test calls jsInitialed, so the wait below depends on
        // this call.
        web(activity).jsInitialed();
        waitFor(() -> lastUrl(activity).startsWith("javascript:enterApkGame("));
        assertTrue(lastUrl(activity).contains("\"imei\":\"" + Constants.clientUserId + "\""));
        // The user id appears twice: as "imei" inside the JSON object, and as a plain argument
        // after '9130' and the SDK's game id '687', followed by the package name.
        assertTrue(lastUrl(activity).contains("'9130','687','" + Constants.clientUserId + "','com.obbenex.base'"));

        // A second sign-in while already signed in is refused with this toast instead of starting
        // a new login.
        view(activity, "btn_reLogin").performClick();
        assertEquals("请勿重复登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPhonePermissionStillLogsIn() {
        MainActivity activity = launchToGame(STORAGE);
        // Request code 1 is the phone permission, asked after the game view opens. Refusing it
        // still lets sign-in reach initialGamePath.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestCode == 1);
        answer(activity, 1, PHONE, false);
        waitFor(() -> lastUrl(activity).startsWith("javascript:initialGamePath"));
    }

    @Test
    public void failedLoginRequestShowsHttpErrorThenExits() {
        // A local address where the login request is meant to fail. sdkIsLogin stays false, and
        // confirming the httpError dialog ends the activity.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        MainActivity activity = launchToGame(STORAGE, PHONE);
        waitFor(() -> dialog() != null && string("httpError").equals(dialogText("dialog_content")));
        assertEquals(false, Constants.sdkIsLogin);
        assertExits(activity, () -> click(dialog(), "dialog_confirm"));
    }

    @Test
    public void loginAnswerWithoutClientUrlShowsHttpError() throws Exception {
        // The login request reaches a plain JSON file instead of the login service.
        serve("notice.json", "{\"status\":\"maintenance\"}");
        Constants.BASE_URL = server.url() + "notice.json?";
        MainActivity activity = launchToGame(STORAGE, PHONE);
        waitFor(() -> dialog() != null && string("httpError").equals(dialogText("dialog_content")));
        assertExits(activity, () -> click(dialog(), "dialog_confirm"));
    }

    @Test
    public void logoutReloadsAndLogsInAgain() {
        MainActivity activity = signedIn();
        web(activity).logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
        // Logout reloads the page at once, but the new SDK login comes later. Counting the login
        // entries before and after 500 ms of idling shows exactly one more.
        long logins = sdkCalls().stream().filter(c -> c.startsWith("login")).count();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(logins + 1, sdkCalls().stream().filter(c -> c.startsWith("login")).count());
        waitFor(() -> Constants.gameIsLogin);
    }

    @Test
    public void reloadSendsGamePathAgainWhenPageFinishes() {
        MainActivity activity = signedIn();
        SysWebView web = web(activity);
        // jsReload reloads the page once; the reload itself sends nothing to the page.
        web.jsReload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Robolectric's web view fires no page callbacks by itself, so the test loads a page and
        // calls onPageFinished by hand. The client answers by sending initialGamePath again with
        // the current defaultUrl.
        web.loadUrl("about:blank");
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals("javascript:initialGamePath('" + Constants.defaultUrl + "')", lastUrl(activity));
    }

    @Test
    public void lifecycleReachesSdkAndPage() {
        MainActivity activity = signedIn();
        // Pause and resume each reach the page as a JavaScript call, and each is checked right
        // after it because lastUrl holds only the newest call.
        controller.pause();
        assertEquals("javascript:onJavaPause()", lastUrl(activity));
        controller.resume();
        assertEquals("javascript:onJavaResume()", lastUrl(activity));
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start()
                .newIntent(new android.content.Intent()).configurationChange(portrait(activity));
        // Only presence is checked: each name must start some entry in the SDK's log. The order of
        // the entries is not checked.
        for (String call : new String[]{"onCreate", "onStart", "onResume", "onPause", "onSaveInstanceState",
                "onStop", "onRestart", "onNewIntent", "onConfigurationChanged"}) {
            assertTrue(call, LaunchTest.indexOf(sdkCalls(), call) >= 0);
        }
        // Destroy ends the activity, so it runs inside assertExits; onDestroy must still reach the
        // SDK.
        assertExits(activity, () -> controller.stop().destroy());
        assertTrue(LaunchTest.indexOf(sdkCalls(), "onDestroy") >= 0);
    }

    /**
     * Works on a copy, so the activity's own configuration object is left unchanged.
     */
    private static Configuration portrait(MainActivity activity) {
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        return configuration;
    }

    @Test
    public void webViewAnswersLoginBackgroundsFromAssets() throws Exception {
        MainActivity activity = launch();
        SysWebView web = web(activity);
        // login_bg_011.png is answered with the bundled asset of the same name as image/png.
        // other.png gets null, which tells the WebView to fetch it itself.
        WebResourceResponse response = shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, "https://cdn.example/res/login_bg_011.png");
        assertEquals("image/png", response.getMimeType());
        try (InputStream expected = activity.getAssets().open("login_bg_011.png")) {
            assertArrayEquals(expected.readAllBytes(), response.getData().readAllBytes());
        }
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "https://cdn.example/res/other.png"));
    }

    @Test
    public void notchCallbackShiftsInputAndSetsPageNotchHeight() {
        MainActivity activity = launch();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view(activity, "edit_input").getLayoutParams();
        int left = params.leftMargin;
        // A notch of 24 moves the input's left margin by exactly 24 and stores "24" as text in
        // Constants.notchHeight.
        activity.onNotchPropertyCallback(new NotchProperty(24));
        assertEquals(left + 24, ((RelativeLayout.LayoutParams) view(activity, "edit_input").getLayoutParams()).leftMargin);
        assertEquals("24", Constants.notchHeight);
    }
}
