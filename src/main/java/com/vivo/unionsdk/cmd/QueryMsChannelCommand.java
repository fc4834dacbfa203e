package com.vivo.unionsdk.cmd;

/**
 * Asks the host for the game's channel; answered by CommandClient.HOST_MS_CHANNEL.
 */
public class QueryMsChannelCommand extends BaseCommand {

    public QueryMsChannelCommand() {
        super(CommandClient.CMD_QUERY_MS_CHANNEL);
    }
}
