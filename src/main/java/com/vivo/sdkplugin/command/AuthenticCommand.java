/*
 * Command numbered 50201 that only carries string parameters; doExec does nothing, and setParams
 * forwards a map to BaseCommand's addParams.
 */
package com.vivo.sdkplugin.command;

import android.content.Context;

import com.vivo.unionsdk.cmd.BaseCommand;

import java.util.Map;

public class AuthenticCommand extends BaseCommand {

    public AuthenticCommand() {
        super(50201);
    }

    @Override
    protected void doExec(Context context, String fromPackageName) {

    }

    public void setParams(Map<String, String> params) {
        addParams(params);
    }
}
