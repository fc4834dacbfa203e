package com.vivo.unionsdk.cmd;

/**
 * Asks the host whether game vibration is on; answered by CommandClient.HOST_VIBRATE_STATUS.
 */
public class QueryVibrateEnableStatusCommand extends BaseCommand {

    public QueryVibrateEnableStatusCommand() {
        super(CommandClient.CMD_QUERY_VIBRATE);
    }
}
