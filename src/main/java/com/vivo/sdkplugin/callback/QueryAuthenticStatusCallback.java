/*
 * Reads an authentication result code from the callback's parameters and reports it as an integer
 * to UnionManager's pay plugin notifier. This happens only when doExec is told the caller is
 * alive.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.LOG;

public class QueryAuthenticStatusCallback extends Callback{
    public QueryAuthenticStatusCallback() {
        super(50202);
    }

    @Override
    protected void doExec(Context context, boolean isAlive) {
        int code = 103;
        if (isAlive) {
            try {
                String origin = getParam("authenticOriginCode");
                String result = getParam("authenticResultCode");
                LOG.d("Authentic.QueryAuthenticStatusCallback", "doExec: origin = " + origin + "; result = " + result);
                // Integer.valueOf throws on null or non-numeric text such as "abc", which switches
                // the code to 104; the finally block reports whichever code was set last.
                code = Integer.valueOf(result);
            } catch (Exception e) {
                // result could not be parsed
                code = 104;
                LOG.e("Authentic.QueryAuthenticStatusCallback", "parser result is error. " + e);
            } finally {
                UnionManager.getInstance().notifyPayPlugin(code);
            }
        }
    }
}
