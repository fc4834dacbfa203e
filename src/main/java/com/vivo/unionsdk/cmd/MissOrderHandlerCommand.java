package com.vivo.unionsdk.cmd;

/**
 * Tells the host that the game handles its missed orders itself.
 */
public class MissOrderHandlerCommand extends BaseCommand {

    public MissOrderHandlerCommand() {
        super(CommandClient.CMD_MISS_ORDER_HANDLER);
    }
}
