package com.vivo.unionsdk.cmd;

/**
 * Asks the host to open the secretary page.
 */
public class ShowSecretaryCommand extends BaseCommand {

    public ShowSecretaryCommand() {
        super(CommandClient.CMD_SHOW_SECRETARY);
    }
}
