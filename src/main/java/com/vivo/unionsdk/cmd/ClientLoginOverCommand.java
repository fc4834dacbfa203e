package com.vivo.unionsdk.cmd;

/**
 * Tells the host that a login finished in the game's own pages.
 */
public class ClientLoginOverCommand extends BaseCommand {

    public ClientLoginOverCommand() {
        // Carries no params, so getData sends "{}".
        super(CommandClient.CMD_LOGIN_OVER);
    }
}
