package com.vivo.unionsdk.cmd;

/**
 * Asks the host to hide the floating assist view after postTime ms.
 */
public class HideAssitViewCommand extends BaseCommand {

    public HideAssitViewCommand() {
        super(CommandClient.CMD_HIDE_ASSIST);
    }

    public void setCommandParams(long postTime, String about) {
        // Decimal text, e.g. 500 becomes "500".
        addParam("postTime", String.valueOf(postTime));
        addParam("about", about);
    }
}
