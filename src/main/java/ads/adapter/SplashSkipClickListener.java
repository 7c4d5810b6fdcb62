/*
 * Lets a custom skip button end the splash by calling the owning SplashLoadListener's callback
 * directly; it keeps no state of its own.
 */
package ads.adapter;

import android.view.View;

/**
 * 自定义跳过按钮（SDK自带倒计时已关闭）的点击：开屏结束，与SDK的跳过一样报告 onAdDismiss。
 */
public class SplashSkipClickListener implements View.OnClickListener {

    private final SplashLoadListener outer;

    public SplashSkipClickListener(SplashLoadListener loadListener) {
        this.outer = loadListener;
    }

    @Override
    public void onClick(View v) {
        outer.callback.onAdDismiss();
    }
}
