/*
 * Event payload naming which Activity should close itself.
 */
package com.miretix.eventbus;

/**
 * 通知某个界面退出，activityName 为该 Activity 的完整类名
 */
public class StopActivityEvent {
    public String activityName;
}
