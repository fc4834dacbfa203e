package com.vivo.unionsdk.cmd;

/**
 * Tells the host that a login starts in the game's own pages.
 */
public class ClientStartLoginCommand extends BaseCommand {

    public ClientStartLoginCommand() {
        // Carries no params, so getData sends "{}".
        super(CommandClient.CMD_START_LOGIN);
    }
}
