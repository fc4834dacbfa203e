/*
 * Command numbered 50203 that only carries string parameters; its doExec is empty, and setParams
 * passes the map to addParams.
 */
package com.vivo.sdkplugin.command;

import android.content.Context;

import com.vivo.unionsdk.cmd.BaseCommand;

import java.util.Map;

public class GameOrderCommand extends BaseCommand {

    public GameOrderCommand() {
        super(50203);
    }

    @Override
    protected void doExec(Context context, String fromPackageName) {

    }

    public void setParams(Map<String, String> params) {
        addParams(params);
    }
}
