package com.vivo.unionsdk.cmd;

/**
 * Asks the host for the user's phone number; answered by CommandClient.HOST_PHONE_NUM.
 */
public class QueryPhoneNumCommand extends BaseCommand {

    public QueryPhoneNumCommand() {
        super(CommandClient.CMD_QUERY_PHONE_NUM);
    }

    public void setOpenId(String openId) {
        addParam("openId", openId);
    }
}
