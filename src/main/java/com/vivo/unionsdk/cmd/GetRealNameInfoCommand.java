package com.vivo.unionsdk.cmd;

/**
 * Asks the host for the user's real-name state; answered by CommandClient.HOST_REAL_NAME_INFO.
 */
public class GetRealNameInfoCommand extends BaseCommand {

    public GetRealNameInfoCommand() {
        super(CommandClient.CMD_GET_REAL_NAME);
    }
}
