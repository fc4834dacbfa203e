/*
 * Covers the config path. ConfigManager fetches config for a package from the test web server and
 * serves its values, falling back to the caller's default; ConfigParser turns the JSON into
 * ConfigData holding ConfigItem entries. The manager test loads twice. The second load serves an
 * itemEntities value the parser rejects, to show that a failed load keeps the earlier values and
 * skips the listener. The parser tests cover each field, the defaults for absent keys, and which
 * inputs throw JSONException.
 */
package com.vivo.unionsdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vivo.unionsdk.UnionTestBase;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.junit.Test;

public class ConfigTest extends UnionTestBase {

    @Test
    public void configManagerServesLoadedValuesAndDefaultsBefore() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // Before any load, the caller's default is returned.
        assertEquals("false", config.getValue("frozenFlag", "false"));
        web.config.put("frozenFlag", "true");
        AtomicInteger loads = new AtomicInteger();
        // The listener runs once per successful load; counting its calls lets the test wait for
        // the asynchronous request.
        config.requestConfig(app.getPackageName(), loads::incrementAndGet);
        waitFor(() -> loads.get() == 1);
        assertEquals("true", config.getValue("frozenFlag", "false"));
        // frozenInterval is not in the served config, so the default "120" comes back.
        assertEquals("120", config.getConfig("frozenInterval", "120"));
        // The request names the package it asks config for in the pkgName parameter.
        assertEquals(app.getPackageName(), web.requestsTo("/api/sdk/config").get(0).params.get("pkgName"));

        // A config the parser refuses fails the load: old values stay, the listener is not called.
        web.config.put("frozenFlag", "false");
        // "{" is not valid JSON, so parsing the served itemEntities fails and the whole load fails
        // with it.
        web.config.put("itemEntities", "{");
        config.requestConfig(app.getPackageName(), loads::incrementAndGet);
        waitFor(() -> web.requestsTo("/api/sdk/config").size() == 2);
        // A failed load has no listener call to wait on, so the test sleeps and drains the main
        // looper before checking that nothing changed.
        Thread.sleep(100);
        idle();
        assertEquals(1, loads.get());
        assertEquals("true", config.getValue("frozenFlag", "false"));
    }

    @Test
    public void parserReadsSwitchesListsItemsAndLimits() {
        // itemEntities is a JSON string holding an array, hence the double escaping; of its three
        // entries the bare number 7 is skipped, leaving two items.
        ConfigData data = ConfigParser.parse("{\"rswitch\":true,\"pswitch\":true,\"bswitch\":false,\"bcount\":3,"
                + "\"keys\":[\"k1\",\"k2\"],\"pic\":\"https://cdn.example/p.png\",\"pu\":[\"p\"],\"wu\":[\"w\"],"
                + "\"ct\":[\"c\"],\"ml\":2048,\"itemEntities\":\"[{\\\"type\\\":2,\\\"c1\\\":\\\"a\\\",\\\"c2\\\":\\\"b\\\","
                + "\\\"ms\\\":[\\\"m1\\\",2],\\\"uJ\\\":\\\"u\\\",\\\"tJ\\\":\\\"t\\\",\\\"cJ\\\":\\\"c\\\",\\\"pJ\\\":\\\"p\\\","
                + "\\\"lJ\\\":\\\"l\\\",\\\"eJ\\\":\\\"e\\\"},7,{}]\"}");
        assertTrue(data.getRSwitch() && data.getPSwitch() && !data.getBSwitch());
        assertEquals(3, data.getBCount());
        assertEquals(Arrays.asList("k1", "k2"), data.getKeys());
        assertEquals("https://cdn.example/p.png", data.getPicUrl());
        assertEquals(Arrays.asList("p"), data.getPuList());
        assertEquals(Arrays.asList("w"), data.getWuList());
        assertEquals(Arrays.asList("c"), data.getCtList());
        assertEquals(2048L, data.getMediaLimit());
        assertEquals(2, data.getItems().size());
        ConfigItem item = data.getItems().get(0);
        assertEquals(2, item.getItemType());
        assertEquals("a", item.getPrimaryText());
        assertEquals("b", item.getSecondaryText());
        // A number inside ms comes back as its string form, so ["m1", 2] reads as {"m1", "2"}.
        assertArrayEquals(new String[] {"m1", "2"}, item.getMessages());
        assertEquals("u t c p l e", item.getUrlJump() + " " + item.getTextJump() + " " + item.getCardJump() + " "
                + item.getPkgJump() + " " + item.getLinkJump() + " " + item.getExtraJump());
        ConfigItem empty = data.getItems().get(1);
        // The empty object still yields an item: type -1, with null texts and null messages.
        assertEquals(-1, empty.getItemType());
        assertNull(empty.getPrimaryText());
        assertNull(empty.getMessages());
    }

    @Test
    public void parserDefaultsAndBadJson() {
        // When only itemEntities is present, every other field takes its default: rswitch and
        // pswitch false, bswitch true, bcount 1, media limit 1024 and keys null.
        ConfigData data = ConfigParser.parse("{\"itemEntities\":[]}");
        assertFalse(data.getRSwitch() || data.getPSwitch());
        assertTrue(data.getBSwitch());
        assertEquals(1, data.getBCount());
        assertEquals(1024L, data.getMediaLimit());
        assertNull(data.getKeys());
        assertTrue(data.getItems().isEmpty());
        // "{" is malformed, "{}" has no itemEntities, and the string "x" is not an array; each
        // must throw JSONException and not some other exception.
        for (String bad : new String[] {"{", "{}", "{\"itemEntities\":\"x\"}"}) {
            try {
                ConfigParser.parse(bad);
                fail(bad);
            } catch (Exception e) {
                assertTrue(bad, e instanceof JSONException);
            }
        }
    }
}
