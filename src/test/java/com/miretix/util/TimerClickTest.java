/*
 * Checks that a TimerUtil subclass has runnable() called repeatedly on a thread other than the
 * main looper's, and never again after stop(). Also checks that ClickUtil.build(2).isExit with the
 * back key reports a single click for the first press and a double click when the next press comes
 * 1000 ms later. After a double click the count starts over, and a press 3000 ms after the
 * previous one is again a single click.
 */
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** TimerUtil 在后台线程重复执行并可停止；ClickUtil 单击与间隔内双击 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerClickTest {

    @Test
    public void timerRunsRepeatedlyOffMainThreadUntilStopped() throws Exception {
        // Released after three calls, so the test waits for repetition, not just one call.
        CountDownLatch threeRuns = new CountDownLatch(3);
        AtomicInteger runs = new AtomicInteger();
        // A one-element array lets the anonymous class record the thread, since captured locals
        // must be effectively final.
        Thread[] runThread = new Thread[1];
        TimerUtil timer = new TimerUtil() {
            @Override
            public void runnable() {
                runThread[0] = Thread.currentThread();
                runs.incrementAndGet();
                threeRuns.countDown();
            }
        };
        timer.start(0, 20);
        // Waits at most 5 seconds; false fails the test instead of letting it hang.
        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
        timer.stop();
        // Compared with the main looper's thread, so running the task on the main thread would
        // fail here.
        assertNotSame(Looper.getMainLooper().getThread(), runThread[0]);
        // The count when stop() returns; any further call during the 100 ms sleep would change it
        // and fail the next assertion.
        int stoppedAt = runs.get();
        Thread.sleep(100);
        assertEquals(stoppedAt, runs.get());
    }

    @Test
    public void secondBackWithinIntervalIsDoubleClick() {
        int[] single = {0}, dbl = {0};
        ClickUtil.ClickSumListener listener = new ClickUtil.ClickSumListener() {
            @Override
            public void onSingleClick() {
                single[0]++;
            }

            @Override
            public void onDoubleClick() {
                dbl[0]++;
            }
        };
        // A new builder is used for every press, so the test expects the press history to outlive
        // each ClickUtil.build instance.
        ClickUtil.build(2).isExit(KeyEvent.KEYCODE_BACK, listener);
        assertEquals(1, single[0]);
        // Under Robolectric, SystemClock.sleep advances the fake clock by 1000 ms without really
        // waiting; the test expects this gap to count as a double click.
        SystemClock.sleep(1000);
        ClickUtil.build(2).isExit(KeyEvent.KEYCODE_BACK, listener);
        assertEquals(1, dbl[0]);

        // 双击后重新计数；超过间隔的第二次仍是单击
        ClickUtil.build(2).isExit(KeyEvent.KEYCODE_BACK, listener);
        // A 3000 ms gap is expected to fall outside the interval, so the next press is single.
        SystemClock.sleep(3000);
        ClickUtil.build(2).isExit(KeyEvent.KEYCODE_BACK, listener);
        // The single clicks are the first press, the press after the double click and the press
        // after the 3000 ms gap: 3.
        assertEquals(3, single[0]);
        assertEquals(1, dbl[0]);
    }
}
