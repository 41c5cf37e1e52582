/*
 * Drives CustomEditActivity under Robolectric with an intent whose inputText extra has spaces at
 * both ends, then checks the two ways out. The confirm button finishes with result code 3 and the
 * trimmed text under the "result" extra. A back key seen before the input method finishes with
 * RESULT_CANCELED and no result intent. Each test idles the main looper for 50 ms before its
 * checks, so work the activity posts instead of running at once has had its turn.
 */
package com.obbenex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.obbenex.base.activity.CustomEditActivity;
import com.obbenex.base.tools.CommonTools;
import com.obbenex.base.view.CustomEditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The edit screen returns its trimmed text under result code 3. */
@RunWith(RobolectricTestRunner.class)
public class CustomEditActivityTest {

    private CustomEditActivity start() {
        // The spaces are kept so the first test can tell the shown text, two leading spaces and
        // one trailing, from the trimmed result "名字".
        Intent intent = new Intent(CommonTools.getContext(), CustomEditActivity.class).putExtra("inputText", "  名字 ");
        return Robolectric.buildActivity(CustomEditActivity.class, intent).setup().get();
    }

    @Test
    public void confirmReturnsTrimmedTextUnderCode3() {
        CustomEditActivity activity = start();
        CustomEditText edit = activity.findViewById(CommonTools.getId("edit_input"));
        assertEquals("  名字 ", edit.getText().toString());
        activity.findViewById(CommonTools.getId("btn_confirm")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("名字", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void backClosesWithoutResult() {
        CustomEditActivity activity = start();
        CustomEditText edit = activity.findViewById(CommonTools.getId("edit_input"));
        // Calls onKeyPreIme directly, the hook a view gets before the soft keyboard handles a key,
        // instead of dispatching a full key event.
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
