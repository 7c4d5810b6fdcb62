/*
 * Guards ad display against an activity that is null, finishing or destroyed; the show runnables
 * call it just before showing.
 */
package ads.util;

import android.app.Activity;

/**
 * 判断界面是否还能展示广告。
 */
public class ActivityStateChecker {

    /**
     * 界面存在、没有在关闭、也没有被销毁时为 true。
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
