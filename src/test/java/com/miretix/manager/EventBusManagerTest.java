/*
 * Checks that EventBusManager's static helpers post CmdMessage events to the default EventBus with
 * id, code and message filled in. The test registers itself as a subscriber, and delivery is
 * expected to finish before each helper returns, so the list can be checked after unregistering.
 */
package com.miretix.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.miretix.util.CmdMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusManagerTest {
    /**
     * Filled by onCmd during each post, in posting order.
     */
    private final List<CmdMessage> received = new ArrayList<>();

    @Subscribe
    public void onCmd(CmdMessage cmd) {
        received.add(cmd);
    }

    @Test
    public void queueNumberReachesSubscriberUnderTheAppPackage() {
        // The posts are checked under this application package name, so the setup is asserted
        // first.
        assertEquals("com.matchhub.gamestore", RuntimeEnvironment.getApplication().getPackageName());
        EventBus.getDefault().register(this);
        // try/finally unregisters even if a post throws, so this instance never stays on the
        // shared default bus for later tests.
        try {
            EventBusManager.queNumService(7);
            EventBusManager.toastMessage("hi");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Both messages are expected, queue number first and then the toast, each with its own
        // fields.
        assertEquals(2, received.size());
        assertEquals("QUE_NUM_SERVICE", received.get(0).id);
        assertEquals(7, received.get(0).code);
        assertEquals(CmdMessage.TOAST_MESSAGE, received.get(1).id);
        assertEquals("hi", received.get(1).msg);
    }
}
