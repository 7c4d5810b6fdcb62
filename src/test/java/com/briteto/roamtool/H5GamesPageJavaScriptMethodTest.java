/*
 * Checks the H5 game page bridge. GetShareData returns whatever the listener currently supplies,
 * including null. SetDirection returns true only for JSON input and forwards the is_portrait value
 * to the listener later, on the main looper, in call order.
 */
package com.briteto.roamtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5GamesPageJavaScriptMethodTest {

    @Test
    public void shareDataAndDirectionReachTheGameScreen() {
        // A one-element array, so the test can change what the anonymous listener returns after it
        // is built.
        String[] shareData = {null};
        List<Boolean> directions = new ArrayList<>();
        H5GamesPageJavaScriptMethod bridge = new H5GamesPageJavaScriptMethod(new H5GamesPageJavaScriptMethod.UserOperatingListener() {
            @Override
            public String getShareDataStr() {
                return shareData[0];
            }

            @Override
            public void setDirection(boolean isH) {
                directions.add(isH);
            }
        });

        // Null from the listener reaches the page unchanged.
        assertNull(bridge.GetShareData());
        shareData[0] = "{\"title\":\"一起来玩\",\"url\":\"https://play.playbox.example/s/1\"}";
        assertEquals(shareData[0], bridge.GetShareData());

        assertTrue(bridge.SetDirection("{\"is_portrait\":false}"));
        assertTrue(bridge.SetDirection("{\"is_portrait\":true}"));
        // Input that is not JSON returns false and queues no listener call.
        assertFalse(bridge.SetDirection("landscape"));
        // Nothing reaches the listener yet, because SetDirection only posts its calls to the main
        // looper.
        assertTrue(directions.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the listener has received the is_portrait values in call order:
        // false, then true.
        assertEquals(List.of(false, true), directions);
    }
}
