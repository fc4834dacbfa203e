package com.vivo.unionsdk.cmd;

/**
 * Registers the game for secretary messages; answered by CommandClient.HOST_SECRETARY_ENABLE,
 * then HOST_SECRETARY_UNREAD.
 */
public class RegisterSecretaryCommand extends BaseCommand {

    public RegisterSecretaryCommand() {
        super(CommandClient.CMD_REGISTER_SECRETARY);
    }
}
