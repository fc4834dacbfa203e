package com.vivo.plugin.aidl;

import com.vivo.plugin.aidl.IAccountCallback;
import com.vivo.plugin.aidl.ICommandCallback;
import com.vivo.plugin.aidl.IPayCallback;
import com.vivo.plugin.aidl.ISinglePayCallback;

/** The host service app's interface (package com.vivo.sdkplugin). */
interface IRemoteService {
    void registerCompatCallbacks(String pkgName, IAccountCallback accountCallback, IPayCallback payCallback,
            int orientation, ISinglePayCallback singlePayCallback);
    void registerCommandCallback(ICommandCallback callback, String pkgName, String appKey, int action, int sdkVersion);
    void registerClient(IBinder client, String pkgName);
    /** Hands one command (its code and JSON params) from the game to the host. */
    void doCommand(String pkgName, int code, String data);
}
