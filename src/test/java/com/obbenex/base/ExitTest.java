/*
 * Checks back on MainActivity in two states. After create() alone, the activity shows its own exit
 * dialog, where confirm (runGame) keeps it running and cancel (exit) ends it. Once launched, back
 * goes to the SDK, which is told the game runs no exit of its own and answers code 12.
 */
package com.obbenex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenex.base.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Back before and after the SDK's init. */
public class ExitTest extends AppTestCase {

    @Test
    public void backBeforeSdkInitAsksThenExits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        controller.create();
        activity.onBackPressed();
        assertEquals(string("exitGameTitle"), dialogText("dialog_title"));
        assertEquals(string("exitGame"), dialogText("dialog_content"));
        assertEquals(string("runGame"), dialogText("dialog_confirm"));
        assertEquals(string("exit"), dialogText("dialog_cancel"));
        click(dialog(), "dialog_confirm");
        assertExits(activity, () -> click(dialog(), "dialog_cancel"));
    }

    @Test
    public void backAfterSdkInitRunsSdkExitFlow() {
        MainActivity activity = launch();
        // AkSDK posts its code-12 answer to the main looper, so the exit follows the back press
        // instead of happening inside it.
        assertExits(activity, activity::onBackPressed);
        assertTrue(sdkCalls().contains("setIsCpExitGame false"));
        assertTrue(LaunchTest.indexOf(sdkCalls(), "onResult 12") >= 0);
    }
}
