/*
 * Drives a 200x200 RockerView with synthetic single-finger MotionEvents and records what its
 * listener reports: the direction code and key names on press and release, and the offset as a
 * fraction of the radius. setUp measures and lays out the view at exactly 200x200, so the centre
 * is (100,100) and an offset of 100 px reaches the edge. Tests cover the eight compass directions,
 * the arrow-name keys after setShowLetter(false), clamping of the percent to the circle and its
 * reset on release, and the release of the old direction before a new one is pressed.
 */
package com.miretix.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RockerViewTest {
    private RockerView rocker;
    private final List<String> directions = new ArrayList<>();
    /**
     * Last values given to positionPercent, read by the assertions after each touch.
     */
    private float percentX, percentY;

    @Before
    public void setUp() {
        rocker = new RockerView(RuntimeEnvironment.getApplication());
        rocker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Without measure and layout the view has zero size, so there would be no centre to
        // measure offsets from.
        rocker.layout(0, 0, 200, 200);
        rocker.setOnRockerChangeListener(new RockerView.OnRockerChangeListener() {
            @Override
            public boolean isTouchSlideMode() {
                return false;
            }

            @Override
            public void position(MotionEvent event, float x, float y) {
            }

            @Override
            public void positionPercent(float x, float y) {
                percentX = x;
                percentY = y;
            }

            @Override
            public void onDoubleFingerTouch(RockerView view, MotionEvent event, float x, float y, float x1, float y1, float x2, float y2) {
            }

            @Override
            public boolean onTouchEvent(RockerView view, MotionEvent event) {
                return true;
            }

            @Override
            public void direction(MotionEvent event, int direction, String keys) {
                // Anything that is not ACTION_DOWN is logged as "up". The change test expects
                // "down" entries during MOVE touches, so the event handed to direction carries its
                // own action, not the user's touch action.
                directions.add((event.getAction() == MotionEvent.ACTION_DOWN ? "down " : "up ") + direction + " " + keys);
            }
        });
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer with meta state 0; the down time and event time are the same.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        rocker.onTouchEvent(event);
        // Recycled at once, so neither the view nor the listener may keep this event after
        // onTouchEvent returns.
        event.recycle();
    }

    /** Touches DOWN at the given offset from the centre (100,100), then UP; returns the pressed direction. */
    private String press(float dx, float dy) {
        directions.clear();
        touch(MotionEvent.ACTION_DOWN, 100 + dx, 100 + dy);
        // The first entry must be the press, so direction has to fire on DOWN; an empty list here
        // throws instead of failing an assertion.
        String pressed = directions.get(0);
        touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        return pressed;
    }

    @Test
    public void eightCompassPointsGiveTheirCodesAndKeys() {
        // 70.71 is about 100/√2, so an offset of (d, d) lies on the 45° diagonal at the rim, 100
        // px from the centre.
        float d = 70.71f;
        // A diagonal code is the bitwise OR of its two axis codes in hex: 0x1001 | 0x1010 = 0x1011
        // = 4113. Diagonal keys list the horizontal key first, as in "a,w".
        assertEquals("down 4097 a", press(-100, 0));
        assertEquals("down 4098 d", press(100, 0));
        assertEquals("down 4112 w", press(0, -100));
        assertEquals("down 4128 s", press(0, 100));
        assertEquals("down 4113 a,w", press(-d, -d));
        assertEquals("down 4114 d,w", press(d, -d));
        assertEquals("down 4129 a,s", press(-d, d));
        assertEquals("down 4130 d,s", press(d, d));

        rocker.setShowLetter(false);
        // With letters off, the key names become left, right, up and down, while the codes stay
        // the same.
        assertEquals("down 4113 left,up", press(-d, -d));
        assertEquals("down 4128 down", press(0, 100));
    }

    @Test
    public void percentIsOffsetOverRadiusClampedToTheCircle() {
        // 50 px right of the centre is 50/100, which gives 0.5 on x and 0 on y.
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        assertEquals(0.5f, percentX, 1e-4);
        assertEquals(0f, percentY, 1e-4);
        // 300 px left of the centre is outside the circle: clamped to the edge
        touch(MotionEvent.ACTION_MOVE, -200, 100);
        assertEquals(-1f, percentX, 1e-4);
        assertEquals(0f, percentY, 1e-4);
        // 100 px below the centre gives +1, so y grows downward as in screen coordinates.
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals(0f, percentX, 1e-4);
        assertEquals(1f, percentY, 1e-4);
        // Release resets both percents to 0 even though the finger is still at the edge.
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(0f, percentX, 1e-4);
        assertEquals(0f, percentY, 1e-4);
    }

    @Test
    public void changingDirectionReleasesTheOldOneFirstAndDeadZoneGivesNone() {
        // An offset of (5,-5), about 7 px from the centre, produces no direction entry.
        touch(MotionEvent.ACTION_DOWN, 105, 95);   // inside the dead zone
        // An offset of (0,-100), straight up, presses 4112 w.
        touch(MotionEvent.ACTION_MOVE, 100, 0);    // up
        // An offset of (70,-70) is up-right; the old up entry must be released before 4114 is
        // pressed.
        touch(MotionEvent.ACTION_MOVE, 170, 30);   // up-right
        touch(MotionEvent.ACTION_UP, 170, 30);
        assertEquals(List.of("down 4112 w", "up 4112 w", "down 4114 d,w", "up 4114 d,w"), directions);
    }
}
