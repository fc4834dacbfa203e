package com.vivo.unionsdk.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a response body into a DataResult. Unless ignorResultCodeCheck says otherwise, a body
 * whose "stat" result code is present and not 200 fails the request before parseData sees it.
 */
public abstract class ResponseParser {

    protected abstract DataResult parseData(JSONObject json);

    /**
     * A subclass returns true so that bodies with a non-200 stat still reach parseData.
     */
    protected boolean ignorResultCodeCheck() {
        return false;
    }

    /**
     * An empty body reaches parseData as null.
     */
    DataResult parse(String body) throws DataLoadError, JSONException {
        JSONObject json = TextUtils.isEmpty(body) ? null : new JSONObject(body);
        if (json != null && !ignorResultCodeCheck() && json.has("stat")) {
            // A stat that is present but not numeric reads as -1, so it fails too.
            int stat = json.optInt("stat", -1);
            if (stat != 200) {
                throw new DataLoadError("result code " + stat + ": " + json.optString("msg"));
            }
        }
        // A body that is not a JSON object has already thrown JSONException before this point.
        return parseData(json);
    }
}
