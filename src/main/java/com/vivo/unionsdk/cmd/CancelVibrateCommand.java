package com.vivo.unionsdk.cmd;

/**
 * Asks the host to stop the game's vibration effect.
 */
public class CancelVibrateCommand extends BaseCommand {

    public CancelVibrateCommand() {
        // Carries no params, so getData sends "{}".
        super(CommandClient.CMD_CANCEL_VIBRATE);
    }
}
