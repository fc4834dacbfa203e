/*
 * Holds one role's five fields, fixed at construction, and gives them as request params under keys
 * named like the fields.
 */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * The game role the player uses, reported to the host.
 */
public class VivoRoleInfo {
    /**
     * All five fields are final and have no setters or getters; toMapParams is the only way they
     * are read.
     */
    private final String roleId;
    private final String roleLevel;
    private final String roleName;
    private final String serviceAreaId;
    private final String serviceAreaName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serviceAreaId,
                        String serviceAreaName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serviceAreaId = serviceAreaId;
        this.serviceAreaName = serviceAreaName;
    }

    /**
     * Unlike VivoPayInfo.toMapParams, every key is put even when its value is null or empty; each
     * call builds a new map.
     */
    public Map<String, String> toMapParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roleId", roleId);
        params.put("roleLevel", roleLevel);
        params.put("roleName", roleName);
        params.put("serviceAreaId", serviceAreaId);
        params.put("serviceAreaName", serviceAreaName);
        return params;
    }
}
