/*
 * Checks that SPUtil returns the given default for an absent key and, once a value is set, returns
 * each boolean, String, int, long and float value with its own type. Also checks that ACache
 * stores strings and serializable objects under a cache name. A second get with the same name must
 * see them, another name must not, and clear must empty the cache.
 */
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** SPUtil 按类型存取，ACache 的字符串、对象、布尔值与清空 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void spUtilKeepsEachTypeAndFallsBackToDefault() {
        // Nothing has been stored yet in this test's application, so the default comes back.
        assertEquals(false, SPUtil.getSP(context, "auth", false));
        assertEquals("还未登录", SPUtil.getSP(context, "userKey", "还未登录"));

        SPUtil.setSP(context, "auth", true);
        SPUtil.setSP(context, "userKey", "u1");
        SPUtil.setSP(context, "adConfig", 6);
        // The value is beyond the int range, so it only survives if the long type is kept.
        SPUtil.setSP(context, "time", 123456789012L);
        SPUtil.setSP(context, "rate", 1.5f);

        assertEquals(true, SPUtil.getSP(context, "auth", false));
        assertEquals("u1", SPUtil.getSP(context, "userKey", ""));
        assertEquals(6, (int) SPUtil.getSP(context, "adConfig", 0));
        assertEquals(123456789012L, SPUtil.getSP(context, "time", 0L));
        assertEquals(1.5f, SPUtil.getSP(context, "rate", 0f));
    }

    @Test
    public void aCacheRoundTripsAndClears() {
        ACache cache = ACache.get(context, "Layout");
        // A missing key gives null for both the string and the object getter.
        assertNull(cache.getAsString("missing"));
        assertNull(cache.getAsObject("missing"));

        cache.put("name", "布局一");
        cache.put("on", true);
        // ArrayList is Serializable, so this exercises object storage rather than string storage.
        cache.put("list", new ArrayList<>(Arrays.asList("a", "b")));

        // Reads through the handle from a second get with the same name, not only through the
        // handle that wrote the values.
        ACache again = ACache.get(context, "Layout");
        assertEquals("布局一", again.getAsString("name"));
        assertEquals(Boolean.TRUE, again.getAsObject("on"));
        // List equality compares elements in order, so the stored list must come back as ["a",
        // "b"].
        assertEquals(Arrays.asList("a", "b"), again.getAsObject("list"));
        // 不同缓存名互不影响
        assertNull(ACache.get(context, "config").getAsString("name"));

        // After clear, keys stored as a string and as an object must both give null again.
        again.clear();
        assertNull(again.getAsString("name"));
        assertNull(again.getAsObject("on"));
    }
}
