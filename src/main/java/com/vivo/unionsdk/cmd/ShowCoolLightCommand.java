package com.vivo.unionsdk.cmd;

/**
 * Asks the host to play the cool light effect.
 */
public class ShowCoolLightCommand extends BaseCommand {

    public ShowCoolLightCommand() {
        super(CommandClient.CMD_SHOW_COOL_LIGHT);
    }

    public void setLevel(int level) {
        addParam("level", String.valueOf(level));
    }
}
