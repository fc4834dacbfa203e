package com.vivo.unionsdk.cmd;

/**
 * Tells the host that the game's configuration (e.g. orientation) changed.
 */
public class ConfigurationChangedCommand extends BaseCommand {

    public ConfigurationChangedCommand() {
        super(CommandClient.CMD_CONFIGURATION_CHANGED);
    }
}
