package com.vivo.unionsdk.cmd;

/**
 * Hands the host a command the game names itself; answered by CommandClient.HOST_UNION_RESULT
 * with the same code.
 */
public class VivoUnionCommand extends BaseCommand {

    public VivoUnionCommand() {
        super(CommandClient.CMD_UNION);
    }

    public void setCommandParams(String code, String params) {
        addParam("code", code);
        addParam("params", params);
    }
}
