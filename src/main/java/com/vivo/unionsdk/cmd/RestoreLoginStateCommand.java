package com.vivo.unionsdk.cmd;

import com.vivo.sdkplugin.account.LoginResult;

/**
 * Hands the host the login the game kept, with its parent login for a sub-account.
 */
public class RestoreLoginStateCommand extends BaseCommand {

    public RestoreLoginStateCommand() {
        super(CommandClient.CMD_RESTORE_LOGIN);
    }

    public void setCommandPrams(LoginResult login) {
        addParam("openId", login.getOpenId());
        addParam("authToken", login.getAuthToken());
        addParam("openToken", login.getOpenToken());
        addParam("uid", login.getUid());
        addParam("accountType", login.getAccountType());
    }

    public void addParentParam(LoginResult parentLogin) {
        addParam("parentOpenId", parentLogin.getOpenId());
        addParam("parentAuthToken", parentLogin.getAuthToken());
    }
}
