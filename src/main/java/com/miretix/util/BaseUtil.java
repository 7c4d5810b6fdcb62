/*
 * Null-safe checks for emptiness and string equality; isEmpty picks a rule by runtime type and
 * treats any other object as not empty.
 */
package com.miretix.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 判空、比较等基础方法
 */
public class BaseUtil {

    /**
     * null、空字符串、空集合/Map/数组为空；Bitmap 为 null、已回收、无尺寸或全透明时为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
        if (obj.getClass().isArray()) return Array.getLength(obj) == 0;
        if (obj instanceof Bitmap) return isEmptyBitmap((Bitmap) obj);
        // Any other type, such as a number, is never considered empty.
        return false;
    }

    private static boolean isEmptyBitmap(Bitmap bmp) {
        if (bmp.isRecycled() || bmp.getWidth() == 0 || bmp.getHeight() == 0) return true;
        // A bitmap without an alpha channel cannot be transparent, so the pixel scan is skipped.
        if (!bmp.hasAlpha()) return false;
        int w = bmp.getWidth();
        int[] row = new int[w];
        for (int y = 0; y < bmp.getHeight(); y++) {
            bmp.getPixels(row, 0, w, 0, y, w, 1);
            for (int pixel : row) {
                // The top 8 bits of an ARGB pixel are alpha; a single pixel with nonzero alpha
                // ends the scan.
                if ((pixel >>> 24) != 0) return false;
            }
        }
        return true;
    }

    /** 字符串为 null、只有空白或为 "null" 时为空 */
    public static boolean isEmptyStr(String str) {
        // Example: "  null " trims to "null" and counts as empty, while "NULL" does not.
        return str == null || str.trim().isEmpty() || "null".equals(str.trim());
    }

    /** 按内容比较，两者都为 null 时相等 */
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
