/*
 * Checks the resource update that follows unpacking. A remote localMini/versionList.txt that lists
 * newer files makes the app show an update dialog with the download size; confirming it downloads
 * those files and raises sp_version. Cancel, no network, a failed download, and a list that is
 * unreadable or absent each end in a dialog instead of the game view.
 */
package com.obbenex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.tools.SPUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The resource update and its failures. */
public class UpdateTest extends AppTestCase {

    /**
     * Serves the given remote list, launches with STORAGE, and returns once the update dialog
     * shows, so each caller starts at the confirm or cancel choice.
     */
    private MainActivity offerUpdate(String list) throws Exception {
        serve("localMini/versionList.txt", list);
        MainActivity activity = launch(STORAGE);
        waitFor(() -> dialog() != null && dialog().isShowing());
        return activity;
    }

    @Test
    public void confirmedUpdateDownloadsNewerFilesThenShowsGame() throws Exception {
        serve("js/main.js", "var v = 2;\n");
        serve("img/new.png", "0123456789abcdefghij");
        // apk_9130.html is still at version 1, as unpacked, so only the two newer files count:
        // 1048576 + 524288 = 1572864 bytes, shown as 1.5MB.
        MainActivity activity = offerUpdate("4\napk_9130.html,1,300\njs/main.js,2,1048576\nimg/new.png,1,524288\n");
        assertTrue(dialogText("dialog_content").contains("1.5MB"));
        TextView message = view(activity, "txtMsg");
        click(dialog(), "dialog_confirm");
        waitFor(() -> view(activity, "webGame_root").getVisibility() == View.VISIBLE);

        File files = activity.getFilesDir();
        assertEquals("var v = 2;\n", new String(Files.readAllBytes(new File(files, "js/main.js").toPath()), StandardCharsets.UTF_8));
        assertEquals(20, new File(files, "img/new.png").length());
        assertEquals(4, SPUtil.getInt(activity, "sp_version", 0));
        // The first argument, 31B, is the bytes actually served, 11 for "var v = 2;\n" plus 20 for
        // img/new.png, while the total is still the listed 1.5MB.
        assertEquals(String.format(string("updateMsg"), "31B", "1.5MB", "正在"), message.getText().toString());
    }

    @Test
    public void noNetworkOpensWirelessSettingsThenExits() {
        ConnectivityManager cm = (ConnectivityManager) CommonTools.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as no connection, which gives the netTips dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch(STORAGE);
        waitFor(() -> dialog() != null);
        assertEquals(string("netTips"), dialogText("dialog_content"));
        assertExits(activity, () -> click(dialog(), "dialog_confirm"));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelledUpdateExits() throws Exception {
        MainActivity activity = offerUpdate("4\nextra.js,1,5\n");
        assertExits(activity, () -> click(dialog(), "dialog_cancel"));
        // Cancel ends the activity before any download, so extra.js is never written.
        assertFalse(new File(activity.getFilesDir(), "extra.js").exists());
    }

    @Test
    public void failedDownloadShowsCrashErrorAndKeepsVersion() throws Exception {
        // No file is served for missing.js, so the download fails. sp_version stays 3 and the game
        // view stays GONE.
        MainActivity activity = offerUpdate("4\nmissing.js,1,5\n");
        click(dialog(), "dialog_confirm");
        waitFor(() -> string("crashError").equals(dialogText("dialog_content")));
        assertEquals(3, SPUtil.getInt(activity, "sp_version", 0));
        assertEquals(View.GONE, view(activity, "webGame_root").getVisibility());
        assertExits(activity, () -> click(dialog(), "dialog_confirm"));
    }

    @Test
    public void brokenVersionListShowsCrashError() throws Exception {
        // The first line is not a version number; the app answers with crashError instead of
        // opening the game.
        serve("localMini/versionList.txt", "not a version\n");
        MainActivity activity = launch(STORAGE);
        waitFor(() -> dialog() != null && string("crashError").equals(dialogText("dialog_content")));
        assertEquals(View.GONE, view(activity, "webGame_root").getVisibility());
    }

    @Test
    public void missingVersionListShowsCrashError() throws Exception {
        // Deleting the file from the cdn folder leaves the request with no list to read.
        new File(cdn, "localMini/versionList.txt").delete();
        MainActivity activity = launch(STORAGE);
        waitFor(() -> dialog() != null && string("crashError").equals(dialogText("dialog_content")));
        assertExits(activity, () -> click(dialog(), "dialog_confirm"));
    }
}
