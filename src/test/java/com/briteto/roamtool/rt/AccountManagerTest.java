/*
 * Checks AccountManager's stored account list and account switching. The test object registers
 * itself on the default EventBus to catch the Map events that the manager posts. init runs in
 * setUp and again after SetAccounts, which shows the list is read back from storage and not only
 * held in memory. The main looper is idled after each LoginAccount, because its effects are
 * checked only after that work runs.
 */
package com.briteto.roamtool.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import com.miretix.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 账号列表原样存取；LoginAccount 以列表里的账号登录（token 写回本地和页面 Cookie，重开首页），不在列表里的不登录 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTest {
    /**
     * Collects every Map event received while the test is registered. A login with an unknown name
     * must leave it empty.
     */
    private final List<Map<?, ?>> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onEvent(Map<String, Object> event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        AccountManager.getInstance().init(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void accountsRoundTripAndLoginSwitchesToTheStoredToken() {
        AccountManager accounts = AccountManager.getInstance();
        // An empty store reads back as the JSON text [] rather than null.
        assertEquals("[]", accounts.GetAccounts());
        String list = "[{\"name\":\"小明\",\"user_token\":\"tkA\"},{\"name\":\"小红\",\"user_token\":\"tkB\"}]";
        accounts.SetAccounts(list);
        AccountManager.getInstance().init(app);
        // The exact string that was stored comes back unchanged, including order and field names.
        assertEquals(list, accounts.GetAccounts());

        accounts.LoginAccount("没有这个人");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        // A name that is not in the list writes no token.
        assertEquals("", SPUtil.getSP(app, "userToken", ""));

        accounts.LoginAccount("小红");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tkB", SPUtil.getSP(app, "userToken", ""));
        // The stored token is also set as a user_token cookie for the web page, and exactly one
        // event tells the page to load the mh/ path.
        assertEquals("user_token=tkB", CookieManager.getInstance().getCookie("https://play.playbox.example/mh/"));
        assertEquals(1, events.size());
        assertEquals("mh/", events.get(0).get("load_address"));
    }
}
