/*
 * Declares the calls a client takes for login, payment, recharge, signing and info queries. Most
 * of them carry the callback their answer is sent to, while login and registerLoginInfo take none.
 * The two register*Handler/Callback calls hand over a listener instead of a single request.
 */
package com.vivo.unionsdk.open.shared;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;

/**
 * The client that UnionManager hands requests to when the SDK is disabled, and replays deferred
 * requests on.
 */
public interface ISdkClient {
    void login(Activity activity);

    void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback);

    /**
     * Same arguments as payV2 plus payType, an int whose values this interface does not fix.
     */
    void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback, int payType);

    /**
     * Takes a VivoRechargeInfo but is answered on the same VivoPayCallback type as a pay.
     */
    void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback payCallback);

    void registerLoginInfo(Activity activity, String openId, String authToken, String accountType, String sign);

    void paySign(Activity activity, SignPayInfo signPayInfo, SignPayResultCallback callback);

    /**
     * Takes a Context where the other registration call takes an Activity.
     */
    void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler);

    void registerAccountCallback(Activity activity, VivoAccountCallback callback);

    /**
     * Needs no Activity or Context, only the callback; the same holds for queryVibrateStatus.
     */
    void requestCommunityInfo(VivoCommunityCallback callback);

    void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback);

    void queryVibrateStatus(VibrateStatusCallback callback);
}
