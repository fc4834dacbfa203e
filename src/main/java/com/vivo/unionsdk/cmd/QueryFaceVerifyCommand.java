package com.vivo.unionsdk.cmd;

/**
 * Asks the host for the face verification result; answered by CommandClient.HOST_FACE_VERIFY.
 */
public class QueryFaceVerifyCommand extends BaseCommand {

    public QueryFaceVerifyCommand() {
        super(CommandClient.CMD_QUERY_FACE_VERIFY);
    }
}
