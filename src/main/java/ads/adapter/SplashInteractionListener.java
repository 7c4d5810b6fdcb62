/*
 * Turns splash ad interaction events into calls on the splash callback of the owning load
 * listener. Clicks and shows pass straight through, while both a user skip and the countdown
 * running out end as onAdDismiss, so the caller sees one dismissal signal either way.
 */
package ads.adapter;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

public class SplashInteractionListener implements TTSplashAd.AdInteractionListener {

    /**
     * 所属的开屏加载回调
     */
    public final SplashLoadListener outer;

    public SplashInteractionListener(SplashLoadListener loadListener) {
        outer = loadListener;
    }

    /**
     * 点击
     */
    @Override
    public void onAdClicked(View view, int type) {
        outer.callback.onAdClick();
    }

    /**
     * 展示
     */
    @Override
    public void onAdShow(View view, int type) {
        outer.callback.onAdShow();
    }

    /**
     * 跳过
     */
    @Override
    public void onAdSkip() {
        outer.callback.onAdDismiss();
    }

    /**
     * 倒计时结束
     */
    @Override
    public void onAdTimeOver() {
        outer.callback.onAdDismiss();
    }
}
