package com.vivo.unionsdk.cmd;

/**
 * Asks the host to play a vibration effect.
 */
public class GameVibrateCommand extends BaseCommand {

    public GameVibrateCommand() {
        super(CommandClient.CMD_GAME_VIBRATE);
    }

    public void setEffectID(int effectId) {
        // The key is sent as "effectID" exactly.
        addParam("effectID", String.valueOf(effectId));
    }
}
