package com.vivo.unionsdk.cmd;

/**
 * Asks the host for the game's community; answered by CommandClient.HOST_COMMUNITY_RESULT.
 */
public class RequestCommunityCommand extends BaseCommand {

    public RequestCommunityCommand() {
        super(CommandClient.CMD_REQUEST_COMMUNITY);
    }
}
