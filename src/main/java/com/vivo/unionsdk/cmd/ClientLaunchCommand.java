package com.vivo.unionsdk.cmd;

/**
 * Tells the host that the game started, with its channel and package version.
 */
public class ClientLaunchCommand extends BaseCommand {

    public ClientLaunchCommand() {
        super(CommandClient.CMD_CLIENT_LAUNCH);
    }

    public void setParams(String channelInfo, String pkgVersion) {
        // Calling this again replaces both values, since the keys repeat.
        addParam("channelInfo", channelInfo);
        addParam("pkgVersion", pkgVersion);
    }
}
