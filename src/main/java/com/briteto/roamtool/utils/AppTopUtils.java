/*
 * Static helpers about the app's place on screen and in the task stack: screen orientation, the
 * current foreground activity, whether this package's task is on top, and bringing its task to the
 * front. getCurrentActivity reads framework internals by reflection, while isTopApp and
 * bring2Front query ActivityManager. None of them keep state between calls, and bring2Front
 * chooses its API by Android version.
 */
package com.briteto.roamtool.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.common.ad.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class AppTopUtils {


    //判断屏幕方向
    public static boolean isScreenPortrait(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Any orientation other than portrait, including landscape or undefined, yields false.
        return ori == Configuration.ORIENTATION_PORTRAIT;//竖屏
    }

    //获取栈顶activity
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        Class activityThreadClass = null;
        try {
            // ActivityThread and its mActivities map are not public API, so they are reached by
            // reflection; the map's values are this process's activity records.
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(
                    null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);

            // Returns the activity of the first record whose paused field is false; if several are
            // unpaused, the map's iteration order decides which one.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                    return currentActivity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // On any reflection failure, or when every record is paused or the map is empty, the
        // result is null.
        return currentActivity;
    }


    /***
     * 当前包是否为栈顶
     * @param context 用于获取包名的上下文
     * @return 是否在栈顶
     */
    public static boolean isTopApp(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested; an empty result means false.
        if (manager.getRunningTasks(1).size() > 0) {
            //运行在栈顶的activity
            ActivityManager.RunningTaskInfo task = manager.getRunningTasks(1).get(0);
            ComponentName runningActivity = task.topActivity;
            LogUtils.d("runningActivity = " + runningActivity.getClassName());
            //packageName为当前包名
            LogUtils.d("isTopActivity = " + context.getPackageName());
            // Package names are compared, so any activity of this app on top counts, not one
            // particular activity.
            if (context.getPackageName().equals(runningActivity.getPackageName())) {
                LogUtils.d("isTop = true");
                return true;
            } else {
                LogUtils.d("isTop = false");
                return false;
            }
        }
        return false;
    }


    /***
     * 切换到前台
     * @param context 上下文
     */
    public static void bring2Front(Context context) {

        ActivityManager activtyManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Before API 23, up to 100 running tasks are scanned, and the first whose top activity
        // belongs to this package is moved to the front together with the home stack, then the
        // method returns.
        if (Build.VERSION.SDK_INT < 23) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager.getRunningTasks(100);
            LogUtils.d("this.getPackageName(): " + context.getPackageName());
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                LogUtils.d("runningTaskInfo.topActivity.getPackageName(): " + runningTaskInfo.topActivity.getPackageName() + ",runningTaskInfo.topActivity.getClassName(): " + runningTaskInfo.topActivity.getClassName());
                if (context.getPackageName().equals(runningTaskInfo.topActivity.getPackageName())) {
                    // 找到了当前的进程,移到前台展现
                    LogUtils.d("bring2Front!!!!: " + runningTaskInfo.topActivity.getClassName());
                    activtyManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                    return;
                }
            }
        } else {
            // From API 23 on, only this app's own tasks from getAppTasks are checked by base
            // activity package, and every match is moved to the front, since the loop does not
            // stop at the first.
            String pkgName = context.getPackageName();
            List<ActivityManager.AppTask> appList = activtyManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appList) {
                // Tasks without a base activity are skipped so their package is never read.
                if (appTask.getTaskInfo().baseActivity != null) {
                    if (pkgName.equals(appTask.getTaskInfo().baseActivity.getPackageName())) {
                        appTask.moveToFront();
                    }
                }
            }

        }
    }


}
