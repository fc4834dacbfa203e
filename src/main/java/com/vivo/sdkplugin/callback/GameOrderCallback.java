/*
 * Turns a reply that carries order parameters into a VivoPayInfo and hands it to UnionManager's
 * pay plugin notifier. doExec builds the object through createPayInfo, which reads each field from
 * the callback's string parameters by key. When the result code is not "0", null is handed over
 * instead.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

public class GameOrderCallback extends Callback {
    public GameOrderCallback() {
        // Passes 50203 to Callback, the same number GameOrderCommand passes to BaseCommand.
        super(50203);
    }

    @Override
    protected void doExec(Context context, boolean isAlive) {
        VivoPayInfo vivoPayInfo = createPayInfo();
        UnionManager.getInstance().notifyPayPluginInfo(vivoPayInfo);
    }

    private VivoPayInfo createPayInfo() {
        String retCode = getParam("resultCode");
        LOG.d("authentic.UnionRemotePayGameOrderInfoCallback", "createVivoPayInfo retCode = " + retCode);
        // TextUtils.equals is null-safe, so a missing resultCode also takes this branch and yields
        // null.
        if (!TextUtils.equals(retCode, "0")) {
            return null;
        }
        VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        builder.setAppId(getParam("appId"));
        builder.setCpOrderNo(getParam("cpOrderNumber"));
        builder.setProductName(getParam("productName"));
        builder.setProductDesc(getParam("productDesc"));
        builder.setOrderAmount(getParam("orderAmount"));
        builder.setVivoSignature(getParam("vivoSignature"));
        builder.setExtUid(getParam("extuid"));
        builder.setNotifyUrl(getParam("notifyUrl"));
        builder.setExpireTime(getParam("expireTime"));
        builder.appendExtParams("subPkgName", "com.vivo.game");
        builder.appendExtParams("payOperationType", getParam("payOperationType"));
        builder.setExtInfo(getParam("extInfo"));
        return builder.build();
    }
}
