/*
 * Builds the register-login command; setCommandParams adds the open id, auth token, account type
 * and sign to it as params.
 */
package com.vivo.unionsdk.cmd;

/**
 * Hands the host a login the game made itself.
 */
public class RegisterLoginCommand extends BaseCommand {

    public RegisterLoginCommand() {
        super(CommandClient.CMD_REGISTER_LOGIN);
    }

    /**
     * No value is checked here before it is added.
     */
    public void setCommandParams(String openId, String authToken, String accountType, String sign) {
        addParam("openId", openId);
        addParam("authToken", authToken);
        addParam("accountType", accountType);
        addParam("sign", sign);
    }
}
