/*
 * Checks the combo-key touch listener from cgKeyMouseTouchListener. A view whose tag holds a
 * comma-separated combo gets down, move and up events, and the gamepad states the listener logs
 * are collected in order. Each logged line is cut down to its buttons mask and lt value, so the
 * test compares pressed states rather than whole messages.
 */
package com.briteto.roamtool.rt.handler;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.briteto.roamtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 虚拟手柄组合键：按下依次按住各键（每键发一次手柄状态），抬起依次松开；键可为按键码或按键名 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZuheTouchListenerTest {

    /**
     * The log is cleared first, so only this gesture's sends are collected. The move between down
     * and up adds no send, since the expected list holds only the press and release states.
     */
    private List<String> press(String combo) {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setTag(R.id.tag_key_board_res_name, combo);
        View.OnTouchListener listener = cgKeyMouseTouchListener.getInstance().zuheTouchListener();
        ShadowLog.clear();
        listener.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(v, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 12, 10, 0));
        listener.onTouch(v, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 12, 10, 0));
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WhaleCloud")) {
            // "sendGamepadStatus pad0 buttons=0x1100 lt=255 rt=0 left=(..) right=(..)" → "0x1100 lt=255"
            String[] parts = item.msg.split(" ");
            // parts[2] is the buttons field and parts[3] the lt field. A logged message with fewer
            // words would throw here.
            sent.add(parts[2].substring("buttons=".length()) + " " + parts[3]);
        }
        return sent;
    }

    @Test
    public void comboPressesInOrderThenReleases() {
        // LB、A、LT（LT 是扳机，不是按键位）
        List<String> expected = Arrays.asList(
                "0x0100 lt=0", "0x1100 lt=0", "0x1100 lt=255",
                "0x1000 lt=255", "0x0000 lt=255", "0x0000 lt=0");
        // Trace for LB, A, LT: LB gives 0x0100, A adds 0x1000 for 0x1100, and LT leaves the
        // buttons and sets lt=255. Release then drops LB (0x1000), A (0x0000) and LT (lt=0), in
        // the same order as the presses.
        assertEquals(expected, press("256,4096,1024"));
        // Names must map to the same codes as the numbers, so "a" matches like "LB" and the
        // leading space before "lt" is ignored.
        assertEquals(expected, press("LB,a, lt"));
    }
}
