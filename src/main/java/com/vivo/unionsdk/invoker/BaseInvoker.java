/*
 * Base for invokers that reach a remote service: it keeps the application context, app key, action
 * code and a Callback that receives an int result, and subclasses supply start().
 */
package com.vivo.unionsdk.invoker;

import android.content.Context;

import com.vivo.unionsdk.PluginManager;

public abstract class BaseInvoker  {

    protected Context context;
    protected Callback callback;
    protected String appKey;
    protected int action;

    public BaseInvoker(Context context,
                       String appKey, int action, Callback callback) {
        // Only the application context is kept, so an Activity passed in is not held by the
        // invoker.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.action = action;
        this.callback = callback;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getAction() {
        return action;
    }

    public abstract void start();

    public void releaseConnection() {
        PluginManager.getInstance().release(context.getPackageName());
    }


    public interface Callback {
        void onResult(int code);
    }
}
