package com.vivo.unionsdk.shortcuts.data;

import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the shortcut service's "data" array into a list of ShortcutItem (the result's data); a
 * missing array gives an empty list. Elements that are not objects are skipped.
 */
public class ShortcutParser extends ResponseParser {

    @Override
    protected DataResult parseData(JSONObject json) {
        List<ShortcutItem> items = new ArrayList<ShortcutItem>();
        // A null json is treated like a missing array.
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for elements that are not objects, and those are
                // skipped.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    items.add(ShortcutItem.fromJson(object));
                }
            }
        }
        DataResult result = new DataResult();
        // data is always a list, empty rather than null.
        result.setData(items);
        return result;
    }
}
