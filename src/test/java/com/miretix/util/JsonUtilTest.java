/*
 * Checks JsonUtil: parsing into a HashMap, nested JSON carried as a string value, round trips of a
 * map and of an object through toJson and parseJson, an infinite float through
 * toJsonByGsonBuilder, and that malformed input raises Gson's JsonSyntaxException.
 */
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** JsonUtil：Map 解析、对象往返、特殊浮点值、格式错误 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilTest {

    /**
     * The round trip sets and reads these fields directly, so field names must match the JSON
     * keys.
     */
    static class Item {
        String name;
        int id;
        float percent;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parsesMapsAndRoundTripsObjects() {
        HashMap<String, String> map = (HashMap<String, String>) JsonUtil.parseJson("{\"key\":\"fps\",\"content\":\"60\"}");
        assertEquals("fps", map.get("key"));
        // The value of "json" is escaped JSON text, so it stays a String and needs a second
        // parseJson.
        HashMap outer = JsonUtil.parseJson("{\"json\":\"{\\\"device_id\\\":\\\"d1\\\"}\",\"n\":3}");
        assertEquals("d1", JsonUtil.parseJson((String) outer.get("json")).get("device_id"));
        // An untyped number comes back as Double 3.0, as Gson does for Object targets, so
        // comparing with the int 3 would fail.
        assertEquals(3.0, outer.get("n"));

        HashMap<String, String> src = new HashMap<>();
        src.put("con_type", "cloud");
        // The cast to Object selects the toJson(Object) overload.
        assertEquals(src, JsonUtil.parseJson(JsonUtil.toJson((Object) src)));

        Item item = new Item();
        item.name = "A";
        item.id = 7;
        item.percent = 0.25f;
        Item back = JsonUtil.parseJson(JsonUtil.toJson(item), Item.class);
        assertEquals("A", back.name);
        assertEquals(7, back.id);
        assertEquals(0.25f, back.percent, 0f);

        // By default Gson refuses to write infinity, so this must go through toJsonByGsonBuilder,
        // and parsing has to accept the value it writes.
        item.percent = Float.POSITIVE_INFINITY;
        Item inf = JsonUtil.parseJson(JsonUtil.toJsonByGsonBuilder(item), Item.class);
        assertTrue(Float.isInfinite(inf.percent));
    }

    @Test(expected = JsonSyntaxException.class)
    public void malformedJsonThrowsGsonException() {
        // A truncated object, cut off after the key.
        JsonUtil.parseJson("{\"key\":", Item.class);
    }
}
