package com.vivo.unionsdk.cmd;

import android.app.Activity;

import java.util.Map;

/**
 * Asks the host to open one of its pages over the game: j_type names the page (2 login, 3, 39, 40,
 * 27 and 45 pay, 13 recharge, 31 exit, 49 sign), the params carry what the page needs.
 */
public class JumpCommand extends BaseCommand {

    public JumpCommand(Activity activity, int jumpType, Map<String, String> params) {
        super(CommandClient.CMD_JUMP);
        // The caller's params go in first, so j_type and orientation below replace any keys of the
        // same name.
        addParams(params);
        addParam("j_type", String.valueOf(jumpType));
        if (activity != null) {
            // Configuration's int value is sent, e.g. 1 for portrait and 2 for landscape. Without
            // an activity, no orientation is sent.
            addParam("orientation", String.valueOf(activity.getResources().getConfiguration().orientation));
        }
    }
}
