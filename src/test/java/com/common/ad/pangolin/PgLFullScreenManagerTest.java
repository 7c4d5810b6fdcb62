/*
 * Tests the full-screen video ad manager when no ad can load, as in Robolectric. Showing the ad
 * must end in onCloseAd(0) and never in onResponse. The close handler then chains into the
 * interstitial manager, which must still call its end callback. Events go into one list, so order
 * and absence are checked together.
 */
package com.common.ad.pangolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 没有广告时，全屏视频以 onCloseAd(0) 结束（从不 onResponse），FullAdActivity 才会转去插屏再关闭；
 * 插屏没有广告时也要回调结束。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PgLFullScreenManagerTest {

    @Test
    public void noAdEndsWithCloseStateZeroThenInteractionEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();

        // 预加载失败后再 showAd：再加载一次，失败后报告关闭
        PgLFullScreenManager manager = PgLFullScreenManager.get(activity);
        shadowOf(Looper.getMainLooper()).idle();
        manager.showAd(activity, new PgLFullScreenManager.FullAdStateListener() {
            @Override
            public void onCloseAd(int closeState) {
                events.add("close" + closeState);
                // Started from inside onCloseAd, so the interstitial runs only after the video has
                // reported its end.
                PgLInteractionExpressManager.get(activity).showAd(activity, () -> events.add("interactionEnd"));
            }

            @Override
            public void onResponse() {
                events.add("response");
            }
        });
        // Runs everything queued by the second load and by the interstitial, so both callbacks
        // have fired before the assert.
        shadowOf(Looper.getMainLooper()).idle();

        // An exact string, so any onResponse or reversed order fails the test.
        assertEquals("[close0, interactionEnd]", events.toString());
    }
}
