/*
 * Keeps one static int shared across the process; setMouseDelicacy accepts any value without range
 * checks.
 */
package com.briteto.roamtool.handler;

/**
 * 控制参数：设置页改的鼠标灵敏度（百分比，默认 100），即时生效，另由 CacheManager 保存（App 启动时取回）。
 * 虚拟鼠标（触摸面板）的相对位移按它缩放。
 */
public class ControllerProtocol {
    private static int mouseDelicacy = 100;

    public static void setMouseDelicacy(int delicacy) {
        mouseDelicacy = delicacy;
    }

    public static int getMouseDelicacy() {
        return mouseDelicacy;
    }
}
