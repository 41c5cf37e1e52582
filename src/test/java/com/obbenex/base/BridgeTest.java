/*
 * Drives the page-side calls of the JS bridge on a running MainActivity and checks what they
 * cause. A charge asks the server for an order and then calls the SDK's pay, role reports turn
 * into SDK calls by type, and the input bar carries text between the page and the keyboard. Each
 * test starts from signedIn or launchToGame and reads the effects from the "AkSDK" log, the web
 * view's last URL and the bar's visibility.
 */
package com.obbenex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.obbenex.base.activity.MainActivity;
import com.obbenex.base.common.Constants;
import com.obbenex.base.listener.KeyboardHeightProvider;
import com.obbenex.base.view.CustomEditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Charge, role reports and game text input: what the page asks through the JS bridge. */
public class BridgeTest extends AppTestCase {

    /**
     * The money "650" is expected in pay as price=6.5, and the item description "65元宝_首充礼包" as
     * only its part after the underscore.
     */
    @Test
    public void chargeAsksServerForOrderAndPaysThroughSdkUnpaid() {
        MainActivity activity = signedIn();
        web(activity).jsCallCharge("s1", "一服", "r9", "勇者", "p6", "元宝", "650", "65元宝_首充礼包", "12", "1");
        waitFor(() -> LaunchTest.indexOf(sdkCalls(), "onResult 11") >= 0);
        String pay = sdkCalls().get(LaunchTest.indexOf(sdkCalls(), "pay "));
        for (String part : new String[]{"userid=" + Constants.clientUserId, "productId=p6", "productName=元宝",
                "productDesc=首充礼包", "serverId=s1", "serverName=一服", "roleId=r9", "roleName=勇者",
                "roleLevel=12", "price=6.5"}) {
            assertTrue(part, pay.contains(part));
        }

        // An order the server refuses is logged and never paid.
        web(activity).jsCallCharge("s1", "一服", "r9", "勇者", "", "元宝", "650", "65元宝_首充礼包", "12", "1");
        // An empty item id makes the server answer 400, which the app logs under its tag; the pay
        // count staying at 1 shows there was no second payment.
        waitFor(() -> ShadowLog.getLogsForTag(Constants.LOG_TAG).stream().anyMatch(log -> "400".equals(log.msg)));
        assertEquals(1, sdkCalls().stream().filter(call -> call.startsWith("pay ")).count());
    }

    @Test
    public void roleReportsReachSdkByType() {
        MainActivity activity = signedIn();
        // Types 1, 5 and 6 cause no SDK call, type 2 one createRole, type 3 three calls in this
        // order, and type 4 one roleUpLevel.
        String[] expected = {"", "createRole", "ClickEnterGameButton,GameServerSelect,enterGame", "roleUpLevel", "", ""};
        for (int type = 1; type <= 6; type++) {
            int before = sdkCalls().size();
            web(activity).jsSubmitRoleData("s1", "一服", "r9", "勇者", "12", "1700000000", "1", "1690000000", "" + type);
            List<String> calls = sdkCalls().subList(before, sdkCalls().size());
            StringBuilder names = new StringBuilder();
            for (String call : calls) {
                names.append(names.length() > 0 ? "," : "").append(call.split(" ")[0]);
            }
            assertEquals("type " + type, expected[type - 1], names.toString());
        }
        // After the loop the last call is type 4's roleUpLevel, so the second to last is type 3's
        // enterGame, which must carry the role name.
        assertTrue(sdkCalls().get(sdkCalls().size() - 2).contains("勇者"));
    }

    @Test
    public void gameInputBarSendsTextOnDoneAndHidesOnBack() {
        MainActivity activity = launchToGame(STORAGE);
        CustomEditText edit = view(activity, "edit_input");
        View bar = view(activity, "edit_root_view");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        web(activity).onClickEgretInput("hello");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("hello", edit.getText().toString());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        edit.setText("  it's \"ok\" ");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The text arrives trimmed, with its double quotes escaped and the single quote left as it
        // is, inside a JS string literal.
        assertEquals("javascript:androidSendText2Egret(\"it's \\\"ok\\\"\")", lastUrl(activity));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        web(activity).onClickEgretInput("x");
        // A back key while the keyboard is up reaches the edit first through onKeyPreIme, and that
        // hides the bar.
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void keyboardHeightMovesBarAndClosingKeyboardSendsText() {
        MainActivity activity = launchToGame(STORAGE);
        View bar = view(activity, "edit_root_view");
        web(activity).onClickEgretInput("abc");
        activity.onKeyboardHeightChanged(300, Configuration.ORIENTATION_LANDSCAPE);
        int root = activity.getWindow().getDecorView().getRootView().getHeight();
        // A 300-pixel keyboard puts the bar's top at the root height minus the bar's own height
        // minus 300, so the bar sits just above the keyboard.
        assertEquals(root - bar.getHeight() - 300, bar.getY(), 0.5f);

        // A touch outside the focused input hides the keyboard.
        shadowOf(activity).setCurrentFocus(view(activity, "edit_input"));
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        long now = SystemClock.uptimeMillis();
        // The point (-5, -5) lies outside every view, so the down event lands away from the input.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -5f, -5f, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // The provider measures the keyboard as closed; the typed text goes to the page.
        KeyboardHeightProvider provider = ReflectionHelpers.getField(activity, "mKeyboardHeightProvider");
        provider.getContentView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals("javascript:androidSendText2Egret(\"abc\")", lastUrl(activity));
    }
}
