/*
 * Exercises the RtActivityManager singleton with activities that are built but never started. It
 * checks which activity counts as current, lookup by exact class, removal, and finishing the room
 * screen on roomDestroy. The first test removes every activity it registered, so the shared
 * singleton is left empty for the other test.
 */
package com.briteto.roamtool.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.briteto.roamtool.ui.GameNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 当前界面为最近创建、没在关闭的；指定界面按类精确匹配；房间全部销毁时关掉房间画面 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtActivityManagerTest {
    /**
     * Two separate subclasses let lookups prove exact-class matching: a query for Activity itself
     * finds nothing, although every entry is an Activity.
     */
    public static class HomeActivity extends Activity {
    }

    public static class GameActivity extends Activity {
    }

    @Test
    public void currentAndAppointedSkipFinishingAndRemoved() {
        RtActivityManager m = RtActivityManager.get();
        Activity home = Robolectric.buildActivity(HomeActivity.class).get();
        Activity game = Robolectric.buildActivity(GameActivity.class).get();
        Activity game2 = Robolectric.buildActivity(GameActivity.class).get();
        m.addCurrentActivity(home);
        m.addCurrentActivity(game);
        m.addCurrentActivity(game2);
        assertSame(game2, m.getCurrentActivity());
        assertSame(game2, m.getAppointActivity(GameActivity.class));
        assertSame(home, m.getAppointActivity(HomeActivity.class));
        assertFalse(m.isContainActivity(Activity.class));

        // finish only marks game2 as finishing; it is still registered, yet current falls back to
        // game.
        game2.finish();
        assertSame(game, m.getCurrentActivity());
        m.removeCurrentActivity(game);
        assertSame(home, m.getCurrentActivity());
        assertFalse(m.isContainActivity(GameActivity.class));
        assertTrue(m.isContainActivity(HomeActivity.class));

        // game2 is removed explicitly as well, because finishing it did not take it off the stack.
        m.removeCurrentActivity(game2);
        m.removeCurrentActivity(home);
        assertNull(m.getCurrentActivity());
    }

    @Test
    public void roomDestroyClosesRoomScreenWhenNoRoomIsLeft() {
        RtActivityManager m = RtActivityManager.get();
        Activity room = Robolectric.buildActivity(GameNewActivity.class).get();
        m.addCurrentActivity(room);
        // A room count of 1 leaves the room screen open; a count of 0 finishes it.
        m.roomDestroy(1);
        assertFalse(room.isFinishing());
        m.roomDestroy(0);
        assertTrue(room.isFinishing());
        // Removed so that the singleton does not keep this activity for later tests.
        m.removeCurrentActivity(room);
    }
}
