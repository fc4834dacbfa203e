package com.vivo.unionsdk.cmd;

/**
 * Tells the host that the game (re)connected to it, so it can restore its state for the game.
 */
public class ClientReconnectRemoteCommand extends BaseCommand {

    public ClientReconnectRemoteCommand() {
        // Carries no params, so getData sends "{}".
        super(CommandClient.CMD_RECONNECT_REMOTE);
    }
}
