/*
 * Turns a configuration JSON string into a ConfigData. parse reads the top-level switches, count,
 * string lists and media limit with opt calls and fallbacks, then builds a ConfigItem for each
 * object in the item array through parseItem. parseStringList is shared by the four string-list
 * keys. Any failure, such as malformed JSON or a missing item key, is rethrown unchanged through
 * sneakyThrow. Callers get the original exception type without a checked declaration.
 */
package com.vivo.unionsdk.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser {

    private static ConfigItem parseItem(JSONObject itemJson) {
        ConfigItem item = new ConfigItem();
        item.setItemType(itemJson.optInt("type", -1));
        item.setPrimaryText(itemJson.optString("c1", null));
        item.setSecondaryText(itemJson.optString("c2", null));
        JSONArray msgArr = itemJson.optJSONArray("ms");
        if (msgArr != null) {
            String[] msgStrArr = new String[msgArr.length()];
            for (int i = 0; i < msgArr.length(); i++) {
                msgStrArr[i] = msgArr.optString(i, null);
            }
            item.setMessages(msgStrArr);
        }
        item.setSysOh(itemJson.optBoolean("sysOh", false));
        item.setUrlJump(itemJson.optString("uJ", null));
        item.setTextJump(itemJson.optString("tJ", null));
        item.setCardJump(itemJson.optString("cJ", null));
        item.setPkgJump(itemJson.optString("pJ", null));
        item.setLinkJump(itemJson.optString("lJ", null));
        item.setExtraJump(itemJson.optString("eJ", null));
        return item;
    }

    /**
     * Returns a fully built config or throws; there is no partial result. Example:
     * {"itemEntities":"[{\"type\":2},5]"} yields bSwitch true, bCount 1, mediaLimit 1024, null
     * lists and one item of type 2. The 5 is skipped because it is not an object.
     */
    public static ConfigData parse(String configJson) {
        try {
            JSONObject json = new JSONObject(configJson);
            ConfigData config = new ConfigData();
            config.setRSwitch(json.optBoolean("rswitch", false));
            config.setPSwitch(json.optBoolean("pswitch", false));
            config.setBSwitch(json.optBoolean("bswitch", true));
            config.setBCount(json.optInt("bcount", 1));
            config.setKeys(parseStringList(json.optJSONArray("keys")));
            config.setPicUrl(json.optString("pic", null));
            config.setPuList(parseStringList(json.optJSONArray("pu")));
            config.setWuList(parseStringList(json.optJSONArray("wu")));
            config.setCtList(parseStringList(json.optJSONArray("ct")));
            config.setMediaLimit(json.optLong("ml", 1024L));
            // The value is read with getString and then parsed again, so it must be text holding a
            // JSON array. If the key is absent, getString throws and the whole parse fails.
            JSONArray itemArr = new JSONArray(json.getString("itemEntities"));
            List<ConfigItem> items = new ArrayList<>();
            for (int i = 0; i < itemArr.length(); i++) {
                JSONObject itemJson = itemArr.optJSONObject(i);
                if (itemJson != null) {
                    items.add(parseItem(itemJson));
                }
            }
            config.setItems(items);
            return config;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns null for a missing array rather than an empty list, so callers can tell an absent
     * key from an empty one. Each element keeps its position.
     */
    private static List<String> parseStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i, null));
        }
        return list;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
