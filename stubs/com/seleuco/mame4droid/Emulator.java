// Stand-in for com.seleuco.mame4droid.Emulator of the MAME4droid emulator (native MAME core; not available here).
// Only the running flag the app reads.
package com.seleuco.mame4droid;

/**
 * 模拟器状态：MAME4droid 界面从创建到销毁期间 isInMAME() 为 true。
 */
public class Emulator {
    private static volatile boolean inMAME;

    public static boolean isInMAME() {
        return inMAME;
    }

    static void setInMAME(boolean value) {
        inMAME = value;
    }
}
