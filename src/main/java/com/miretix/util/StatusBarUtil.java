/*
 * Makes the status bar transparent with content drawn beneath it and optionally dark icons, and
 * reads the system status bar height so callers can pad their content.
 */
package com.miretix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下（调用方自行留出 getStatusBarHeight 的边距）
     *
     * @param isDarkFont true 状态栏文字、图标用深色（6.0 起）
     */
    public static void setTransucentStatus(Activity activity, boolean isDarkFont) {
        Window window = activity.getWindow();
        // The translucent flag overrides setStatusBarColor, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect while the window draws system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content extend under the status bar; LAYOUT_STABLE keeps reported
        // insets steady as bars show and hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // LIGHT_STATUS_BAR exists from API 23 on; older devices keep light icons.
        if (isDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // setSystemUiVisibility replaces every flag, so previously set UI flags such as
        // hide-navigation are cleared.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name; a lookup that finds nothing returns 0, so the
        // method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
