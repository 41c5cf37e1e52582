// Stand-in for the notch library's full-screen helper (a small working replacement); not the real library.
package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

/**
 * Puts an activity's window in full screen, lets it draw into the display cutout, and reports
 * the cutout's top safe inset (0 when the window has no cutout or no insets yet).
 */
@SuppressWarnings("deprecation")
public class NotchTools {
    private static final NotchTools INSTANCE = new NotchTools();

    private volatile boolean showNavigation;

    private NotchTools() {
    }

    public static NotchTools getFullScreenTools() {
        return INSTANCE;
    }

    /** Remembers whether the navigation bar stays visible in full screen. */
    public NotchTools showNavigation(boolean show) {
        this.showNavigation = show;
        return this;
    }

    /**
     * Applies the full-screen flags, then (posted on the decor view, so the window has insets by
     * then) reports the notch to the callback.
     */
    public void fullScreenUseStatusForActivityOnCreate(Activity activity, final OnNotchCallBack callBack) {
        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        applyFullScreen(window);
        if (callBack != null) {
            final View decorView = window.getDecorView();
            decorView.post(() -> callBack.onNotchPropertyCallback(new NotchProperty(getNotchHeight(window))));
        }
    }

    /** Re-applies the full-screen flags, e.g. after the window regains focus. */
    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        applyFullScreen(activity.getWindow());
    }

    /** The display cutout's safe inset top of this window, or 0 if there is none. */
    public int getNotchHeight(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        View decorView = window.getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private void applyFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!showNavigation) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
