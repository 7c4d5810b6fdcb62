/*
 * Process-wide registry of live activities, kept as an ordered list under the instance lock.
 * Adding moves an activity to the end, so the end is always the newest. Every lookup walks back
 * from there and skips finishing activities, and roomDestroy uses the same list to close game
 * screens.
 */
package com.briteto.roamtool.manager;

import android.app.Activity;

import com.briteto.roamtool.ui.GameNewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中还在的界面（App 在创建时加入、销毁时移除），按创建先后排列。
 * 查询时不算正在关闭（isFinishing）的界面：它们要到下一个界面显示之后才销毁。
 */
public class RtActivityManager {
    private static final RtActivityManager instance = new RtActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static RtActivityManager get() {
        return instance;
    }

    public synchronized void addCurrentActivity(Activity activity) {
        // Removing first keeps each activity at most once and moves a re-added one to the newest
        // position.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeCurrentActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 最近创建、没在关闭的界面，没有时为 null */
    public synchronized Activity getCurrentActivity() {
        return find(null);
    }

    /** cls 的界面中最近创建、没在关闭的一个，没有时为 null */
    public synchronized Activity getAppointActivity(Class<? extends Activity> cls) {
        return find(cls);
    }

    public synchronized boolean isContainActivity(Class<? extends Activity> cls) {
        return find(cls) != null;
    }

    /**
     * 信令通知房间已销毁，roomCount 为本机还在的房间数；一个都不剩时关闭房间的游戏界面，回到首页
     */
    public synchronized void roomDestroy(int roomCount) {
        // Any positive count means a room remains, so nothing closes; 0 or a negative count closes
        // every GameNewActivity.
        if (roomCount > 0) {
            return;
        }
        // A copy is iterated so the loop is unaffected if the list changes while activities
        // finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity instanceof GameNewActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private Activity find(Class<? extends Activity> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // getClass() == cls matches the exact class only, so a subclass of cls is not found.
            if (!activity.isFinishing() && (cls == null || activity.getClass() == cls)) {
                return activity;
            }
        }
        return null;
    }
}
