/*
 * Checks MainActivity from its start to the game view: the loading screen, SDK setup and
 * full-screen window; the first launch, which after the storage grant unpacks the bundled
 * resources and reports each stage to the SDK in order; the exit when storage is refused; a later
 * launch that reads local/versionList.txt instead; and a damaged archive. The shared helper
 * indexOf finds log entries by prefix, since most SDK entries carry arguments after the method
 * name; GameTest and ExitTest use it too.
 */
package com.obbenex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.tools.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The start, the first launch's unpacking and a later launch. */
public class LaunchTest extends AppTestCase {

    @Test
    public void startShowsLoadingScreenAndSetsUpSdkInFullScreen() {
        // Checked before launch(), so these values are already set before any activity starts.
        assertEquals(BuildConfig.BASE_URL + " " + BuildConfig.CDN_URL, startUrls);
        assertEquals(BuildConfig.CURRENT_RES_VERSION, Constants.curResVersion);
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, view(activity, "loading_root").getVisibility());
        assertEquals(View.GONE, view(activity, "webGame_root").getVisibility());
        assertTrue(view(activity, "img_proBar").isShown());
        List<String> calls = sdkCalls();
        // "true" shows that a non-null callback was registered, and the registration comes before
        // init. "onResult 1" is the init answer AkSDK posts, so it lands at a later index.
        assertTrue(calls.indexOf("setResultCallback true") < indexOf(calls, "init "));
        assertTrue(indexOf(calls, "onResult 1") > 0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("0", Constants.notchHeight);
        // Storage is the first permission of the latest request; the tests answer it with request
        // code 0.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void firstLaunchAsksStorageThenCopiesUnzipsAndChecksUpdate() {
        MainActivity activity = launch();
        answer(activity, 0, STORAGE, true);
        waitFor(() -> view(activity, "webGame_root").getVisibility() == View.VISIBLE);

        File files = activity.getFilesDir();
        // The archive localRes.zip is removed once it has been unpacked. sp_initial set to true is
        // what a later launch starts from (see laterLaunchReadsLocalVersionListThenChecksUpdate),
        // and sp_version 3 is the version that UpdateTest also expects when no update is applied.
        assertTrue(new File(files, "local/versionList.txt").isFile());
        assertTrue(new File(files, "apk_9130.html").isFile());
        assertFalse(new File(files, "localRes.zip").exists());
        assertEquals(Integer.valueOf(1), Constants.localMap.get("apk_9130.html"));
        assertTrue(SPUtil.getBoolean(activity, "sp_initial", false));
        assertEquals(3, SPUtil.getInt(activity, "sp_version", 0));
        List<String> calls = sdkCalls();
        // List.indexOf needs an exact entry; that works here because these four calls log no
        // arguments. Unpacking is reported start before finish, and it comes before the update
        // check.
        assertTrue(calls.indexOf("UnzipResStart") < calls.indexOf("UnzipResFinish"));
        assertTrue(calls.indexOf("UnzipResFinish") < calls.indexOf("CheckUpdateStart"));
        assertTrue(calls.indexOf("CheckUpdateStart") < calls.indexOf("CheckUpdateFinish"));
    }

    @Test
    public void refusedStoragePermissionOffersSettingsThenExits() {
        MainActivity activity = launch();
        answer(activity, 0, STORAGE, false);
        assertEquals(string("permissionTitle"), dialogText("dialog_title"));
        assertEquals(string("notifyMsg"), dialogText("dialog_content"));
        assertExits(activity, () -> click(dialog(), "dialog_confirm"));
        // Confirm opens the app's details settings page, and no local folder shows that nothing
        // was unpacked.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(new File(activity.getFilesDir(), "local").exists());
    }

    @Test
    public void laterLaunchReadsLocalVersionListThenChecksUpdate() throws Exception {
        // Setting sp_initial and writing a local list stand in for an earlier unpack, so the
        // launch reads the list instead of unpacking.
        SPUtil.putBoolean(CommonTools.getContext(), "sp_initial", true);
        File list = new File(CommonTools.getContext().getFilesDir(), "local/versionList.txt");
        list.getParentFile().mkdirs();
        // The first line is version 3. Each later line is path,version, and a blank line sits
        // among them; both entries must still reach localMap.
        Files.write(list.toPath(), "3\n\njs/main.js,5\napk_9130.html,2\n".getBytes(StandardCharsets.UTF_8));
        // The remote list is version 4, but js/main.js is at 5 there as well as locally, so
        // nothing needs downloading.
        serve("localMini/versionList.txt", "4\njs/main.js,5,100\n");
        MainActivity activity = launchToGame(STORAGE);
        assertEquals(Integer.valueOf(5), Constants.localMap.get("js/main.js"));
        assertEquals(Integer.valueOf(2), Constants.localMap.get("apk_9130.html"));
        // Equal versions leave nothing to fetch, so fileList is empty, while the update check
        // still reports its finish.
        assertTrue(Constants.fileList.isEmpty());
        assertTrue(sdkCalls().contains("CheckUpdateFinish"));
        assertFalse(sdkCalls().contains("UnzipResStart"));
        assertEquals(View.INVISIBLE, view(activity, "edit_root_view").getVisibility());
    }

    @Test
    public void damagedArchiveShowsCrashErrorAndIsKept() throws Exception {
        // Builds a two-entry archive in memory, 200 lines per entry, so the second entry has data
        // long enough to damage in its middle.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"apk_9130.html", "js/main.js"}) {
                out.putNextEntry(new ZipEntry(name));
                for (int i = 0; i < 200; i++) {
                    out.write(("line " + i + " of " + name + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        byte[] data = bytes.toByteArray();
        // A few bytes in the middle of the second entry's data are damaged.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets. The point
        // halfway between the second entry's name in its local header and the first central
        // directory signature PK\1\2 lies inside js/main.js's compressed data.
        int middle = (text.indexOf("js/main.js") + text.indexOf("PK\1\2")) / 2;
        for (int i = middle; i < middle + 8; i++) {
            // XOR with 0x5A changes each of the 8 bytes and leaves the directory at the end
            // intact, so the damage shows only when that entry is read.
            data[i] ^= 0x5A;
        }
        File zip = new File(CommonTools.getContext().getFilesDir(), "localRes.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), data);

        MainActivity activity = launch(STORAGE);
        // The failed unpack shows crashError, leaves the archive on disk and leaves sp_initial
        // false.
        waitFor(() -> dialog() != null && string("crashError").equals(dialogText("dialog_content")));
        assertTrue(zip.exists());
        assertFalse(SPUtil.getBoolean(activity, "sp_initial", false));
    }

    /**
     * Returns the index of the first entry that starts with prefix, or -1. Matching a prefix lets
     * a check ignore the arguments logged after a method name, such as the activity in "init
     * <activity>".
     */
    static int indexOf(List<String> calls, String prefix) {
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
