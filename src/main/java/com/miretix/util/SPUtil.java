/*
 * Stores and reads loosely typed values in one private preferences file, choosing the typed put or
 * get from the runtime class of the value or the default. A value must be read back with a default
 * of the same type it was written with, since the getter's branch is picked by the default alone.
 */
package com.miretix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，按值（或默认值）的类型选择存取方法
 */
public class SPUtil {
    private static final String FILE_NAME = "sp_config";

    /**
     * Fetched on every call rather than cached, so any Context works, including one that outlives
     * no activity.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 保存 String、Integer、Boolean、Float、Long；其他类型按 toString 保存 */
    public static void setSP(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Checks run in this order; anything not Integer, Boolean, Float or Long, such as a Double
        // 1.5, is saved as the string "1.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value goes to putString as null, which SharedPreferences treats as removing
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously; the in-memory value is visible to getSP
        // immediately.
        editor.apply();
    }

    /** 按 defValue 的类型读取，未保存时返回 defValue */
    public static Object getSP(Context context, String key, Object defValue) {
        SharedPreferences sp = sp(context);
        // Reading a key stored as one type with a default of another throws ClassCastException
        // from SharedPreferences, e.g. a key saved as Integer read with a Long default.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // Strings, nulls and other types land here, so a Double default comes back as a String,
        // not a Double.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }
}
