package com.vivo.unionsdk.cmd;

/**
 * Asks the host to show the floating assist view at a position.
 */
public class ShowAssitViewCommand extends BaseCommand {

    public ShowAssitViewCommand() {
        super(CommandClient.CMD_SHOW_ASSIST);
    }

    public void setCommandParams(int startX, int startY, boolean fullScreen, String about) {
        addParam("startX", String.valueOf(startX));
        addParam("startY", String.valueOf(startY));
        addParam("fullScreen", String.valueOf(fullScreen));
        addParam("about", about);
    }
}
