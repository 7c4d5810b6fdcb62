/*
 * Persists the virtual button visibility flag in its own preferences file through a static
 * Context. setContext must run before any getter or setter, since sp() dereferences that field.
 */
package com.miretix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 游戏界面开关的保存（App 启动时 setContext）
 */
public class SpUtils {
    private static final String FILE_NAME = "sp_game_ui";
    private static final String KEY_VIRTUAL_BUTTON = "virtual_button_state";
    private static Context context;

    public static void setContext(Context context) {
        // Keeping the application context means no activity is held by this static field.
        SpUtils.context = context.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 虚拟按键显示状态：1=显示（默认），0=隐藏 */
    public static int getVirtual_Button_STATE() {
        // Returns 1 until a value has been written.
        return sp().getInt(KEY_VIRTUAL_BUTTON, 1);
    }

    public static void setVirtual_Button_STATE(int state) {
        // apply saves asynchronously; a read right after sees the new value from memory.
        sp().edit().putInt(KEY_VIRTUAL_BUTTON, state).apply();
    }
}
