/*
 * Builds a single-pixel ARGB_8888 bitmap and clears every channel to zero, leaving it fully
 * transparent.
 */
package com.miretix.util;

import android.graphics.Bitmap;

/**
 * Bitmap 工具
 */
public class BitmapUtil {

    /** 1x1 全透明图（用于隐藏系统鼠标图标） */
    public static Bitmap createAlphaBmp() {
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0);
        return bmp;
    }
}
