// Stand-in for the streaming engine's preference helper (com.briteto.jyengine.utils.SharePreUtil,
// part of the cloud-game engine that is not in the tree). The app only initialises it; the stand-in
// keeps nothing in preferences.
package com.briteto.jyengine.utils;

import android.content.Context;

/** 引擎偏好设置（单例）。 */
public class SharePreUtil {
    private static SharePreUtil instance;

    public static synchronized SharePreUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreUtil();
        }
        return instance;
    }
}
