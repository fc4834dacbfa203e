package com.vivo.unionsdk.cmd;

/**
 * Tells the host that the game holds a login now (restoreByClient: restored from the game's store).
 */
public class ClientLoginCommand extends BaseCommand {

    public ClientLoginCommand() {
        super(CommandClient.CMD_CLIENT_LOGIN);
    }

    public void setCommandParams(int loginMode, boolean restoreByClient) {
        // Both go as text, e.g. loginMode 1 and true become "1" and "true".
        addParam("loginMode", String.valueOf(loginMode));
        addParam("restoreByClient", String.valueOf(restoreByClient));
    }
}
