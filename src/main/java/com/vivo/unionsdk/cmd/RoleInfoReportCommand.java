package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.open.VivoRoleInfo;

/**
 * Hands the host the role the player uses.
 */
public class RoleInfoReportCommand extends BaseCommand {

    public RoleInfoReportCommand() {
        super(CommandClient.CMD_ROLE_INFO);
    }

    public void setCommandParams(VivoRoleInfo roleInfo) {
        addParams(roleInfo.toMapParams());
    }
}
