package com.obbenex.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would and walks a first launch as a user: grants storage, confirms
 * the update that the stand-in server offers, and signs in; the app's log goes to the console.
 * Run by the README's start command (mvn -q test -Dtest=StartApp), not by the test suite.
 */
public class StartApp extends AppTestCase {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        serve("js/main.js", "console.log('game v2');\n");
        serve("localMini/versionList.txt", "4\njs/main.js,2,24\n");
        MainActivity activity = launch();
        answer(activity, 0, STORAGE, true);
        waitFor(() -> dialog() != null && dialog().isShowing());
        System.out.println("[user] update dialog: " + dialogText("dialog_content") + " -> confirm");
        click(dialog(), "dialog_confirm");
        waitFor(() -> view(activity, "webGame_root").getVisibility() == View.VISIBLE);
        System.out.println("[app] game page: " + lastUrl(activity));
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestCode == 1);
        answer(activity, 1, PHONE, true);
        waitFor(() -> lastUrl(activity).startsWith("javascript:initialGamePath"));
        web(activity).jsInitialed();
        waitFor(() -> lastUrl(activity).startsWith("javascript:enterApkGame"));
        System.out.println("[app] signed in as " + Constants.clientUserId + ": " + lastUrl(activity));
        assertTrue(view(activity, "webGame_root").isShown());
    }
}
