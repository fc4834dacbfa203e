package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * A game task event the game notifies; the host answers through GameTaskCallback under its id.
 */
public class GameTaskInfo {
    /**
     * Final, so the id that answers come back under cannot change after the task is notified.
     */
    private final String id;
    private final String extInfo;

    public GameTaskInfo(String id, String extInfo) {
        this.id = id;
        this.extInfo = extInfo;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> toMapParams() {
        Map<String, String> params = new HashMap<String, String>();
        // A null id or extInfo stays a null value in the map.
        params.put("gameTaskId", id);
        params.put("extInfo", extInfo);
        return params;
    }
}
