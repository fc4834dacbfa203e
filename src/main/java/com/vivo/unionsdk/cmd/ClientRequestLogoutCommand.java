package com.vivo.unionsdk.cmd;

/**
 * Asks the host to end the game's session (20000 exit, 20001 background, 20002 floating view).
 */
public class ClientRequestLogoutCommand extends BaseCommand {

    public ClientRequestLogoutCommand() {
        super(CommandClient.CMD_REQUEST_LOGOUT);
    }

    public void setCommandParams(int requestCode) {
        // Sent as text, e.g. 20001 becomes "20001".
        addParam("requestCode", String.valueOf(requestCode));
    }
}
