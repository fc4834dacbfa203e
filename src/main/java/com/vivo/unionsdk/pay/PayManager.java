/*
 * Runs one web-cashier payment at a time from a process-wide singleton. pay() or payByChannel()
 * resets the previous payment, builds a parameter map from the pay info and stored user info,
 * opens it as a URL through WebManager and reports the start. The web side then reports a result
 * through onPayResult() and closes through onPayFinished(), which hands the result to the caller's
 * pay callback, reports the end and resets. resumePay() reopens the same URL and makes one later
 * onPayFinished() be skipped.
 */
package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.report.ReportSender;
import com.vivo.unionsdk.log.LogUploadManager;
import com.vivo.unionsdk.web.PayInfoParser;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;

public class PayManager {
    /**
     * Set by onPayResult(); if it is still null at finish, a result with code -1 is built.
     */
    private OrderResultInfo mOrderResultInfo;
    private boolean mIsPaying;
    private VivoPayInfo mPayInfo;
    private String mOrderUrl;
    /**
     * Number of reopened cashier pages still pending; each onPayFinished() uses one up before any
     * result is delivered.
     */
    private int mResumePayCount;
    private VivoPayCallback mVivoPayCallback;
    /**
     * Kept across payments: reset() leaves it in place and only clear() drops it.
     */
    private PayUserInfo mUserInfo;
    private boolean mIsAccessLose;
    private boolean mEnabled;

    private static PayManager sInstance = null;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * Clears per-payment state only; the pay callback, user info and access-lose flag survive.
     */
    private void reset() {
        mIsPaying = false;
        mOrderResultInfo = null;
        mOrderUrl = null;
        mPayInfo = null;
        mResumePayCount = 0;
    }

    public void clear() {
        reset();
        mUserInfo = null;
    }

    public void loadUserInfo(String userInfo) {
        mUserInfo = PayInfoParser.parseUserInfo(userInfo);
    }


    public void setLoginInfo(LoginResult info) {
        if (info == null) {
            return;
        }

        // A null login is ignored so the existing user info stays. Otherwise the user info is
        // replaced and the login is passed on to WebManager.
        mUserInfo = new PayUserInfo(info.getOpenId(), info.getExtUid(), info.getToken());
        WebManager.getInstance().setAccountInfo(info);
    }

    public void pay(Activity context, VivoPayInfo payInfo, VivoPayCallback callback) {
        reset();
        mVivoPayCallback = callback;
        mPayInfo = payInfo;
        String cpInputOpenid = "";
        if (payInfo != null) {
            cpInputOpenid = payInfo.getExtUid();
        }

        // report before pay
        ReportHelper.reportPayment(context, payInfo);

        // The fixed fields are put after the pay info's own map, so they replace any entries from
        // it with the same name.
        Map<String, String> mapParams = payInfo.toMapParams();
        mapParams.put("isDirectPay", "0");
        mapParams.put("orderAmount", payInfo.getOrderAmount());
        mapParams.put("productDesc", payInfo.getProductDesc());
        mapParams.put("signMethod", "MD5");
        mapParams.put("cpInputOpenid", cpInputOpenid);


        // pushBySdk is "1" when the pay info has no transNo (null or empty) and "0" otherwise.
        if (TextUtils.isEmpty(payInfo.getTransNo())) {
            mapParams.put("pushBySdk", "1");
        } else {
            mapParams.put("pushBySdk", "0");
        }


        // User fields come after the pay info fields and overwrite matching keys; with no stored
        // user info nothing is added.
        addUserParams(mapParams);

        // 记录sdk版本、渠道包版本和登录异常
        mapParams.put("sdkVersion", Helpers.formatPackageVersion(context));
        mapParams.put("apkVersion", "apk_default");
        mapParams.put("hasAccessLose", mIsAccessLose ? "1" : "0");
        mapParams.put("isVisitorMode", UnionManager.getInstance().isSdkDisabled() ? "1" : "0");

        Map<String, String> extraParams = payInfo.getExtraMap();
        // A subPkgName extra overrides packageName in the URL; payByChannel does not do this.
        if (extraParams != null && extraParams.containsKey("subPkgName")) {
            mapParams.put("packageName", extraParams.get("subPkgName"));
        }

        mOrderUrl = UrlHelpers.appendParams("https://pay.vendor.example/vcoin/wap/cashier#", mapParams);
        // Marked as paying before the page opens, and stays so until onPayFinished() resets.
        mIsPaying = true;
        WebManager.getInstance().openWebPage(context, mOrderUrl, 1);

        reportPayStart(context.getApplicationContext(), cpInputOpenid, payInfo.getCpOrderNo());
    }

    private void addUserParams(Map<String, String> map) {
        if (map != null && mUserInfo != null) {
            map.put("openid", mUserInfo.getOpenid());
            map.put("extuid", mUserInfo.getExtUid());
            map.put("token", mUserInfo.getToken());
        }
    }

    /**
     * Same flow as pay(), but with isDirectPay "1" and the chosen payChannel; it adds no
     * cpInputOpenid, isVisitorMode or subPkgName override.
     */
    public void payByChannel(Activity context, VivoPayInfo payInfo, VivoPayCallback callback, int payChannel) {
        reset();
        mVivoPayCallback = callback;
        mPayInfo = payInfo;
        String cpInputOpenid = "";
        if (payInfo != null) {
            cpInputOpenid = payInfo.getExtUid();
        }

        // report before pay
        ReportHelper.reportPayment(context, payInfo);


        Map<String, String> mapParams = payInfo.toMapParams();
        mapParams.put("isDirectPay", "1");
        // add payChannel
        mapParams.put("payChannel", String.valueOf(payChannel));
        mapParams.put("orderAmount", payInfo.getOrderAmount());
        mapParams.put("productDesc", payInfo.getProductDesc());
        mapParams.put("signMethod", "MD5");

        if (TextUtils.isEmpty(payInfo.getTransNo())) {
            mapParams.put("pushBySdk", "1");

        } else {
            mapParams.put("pushBySdk", "0");
        }

        addUserParams(mapParams);
        // 记录sdk版本、渠道包版本和登录异常
        mapParams.put("sdkVersion", Helpers.formatPackageVersion(context));
        mapParams.put("apkVersion", "apk_default");
        mapParams.put("hasAccessLose", mIsAccessLose ? "1" : "0");


        mOrderUrl = UrlHelpers.appendParams("https://pay.vendor.example/vcoin/wap/cashier#", mapParams);
        mIsPaying = true;
        WebManager.getInstance().openWebPage(context, mOrderUrl, 1);
        reportPayStart(context.getApplicationContext(), cpInputOpenid, payInfo.getCpOrderNo());
    }

    public void resumePay(Activity context) {
        // Reopens only while a payment is active. Each reopen raises mResumePayCount: after one
        // resume the count is 1, the first onPayFinished() lowers it to 0 and returns, and the
        // second one delivers.
        if (!TextUtils.isEmpty(mOrderUrl) && mPayInfo != null) {
            mResumePayCount++;
            WebManager.getInstance().openWebPage(context, mOrderUrl, 1);
        }
    }

    public void onPayResult(int resultCode, String cpOrderNumber, String transNo) {
        // Ignored when no payment is active, for example after reset(). The price is taken from
        // the request, not from the web result.
        if (mPayInfo == null || mVivoPayCallback == null) {
            return;
        }

        LOG.d("PayManager", "onPayResult, result=" + resultCode + ", cpt=" + cpOrderNumber
                + ", t=" + transNo);


        mOrderResultInfo = new OrderResultInfo.Builder()
                .transNo(transNo)
                .cpOrderNumber(cpOrderNumber)
                .productPrice(mPayInfo.getOrderAmount())
                .resultCode(resultCode)
                .build();
    }

    public void onPayFinished(Context context) {
        if (mResumePayCount > 0) {
            mResumePayCount--;
            return;
        }

        // No result was reported, so code -1 is delivered with the request's transNo and order
        // number.
        if (mOrderResultInfo == null) {
            mOrderResultInfo = new OrderResultInfo.Builder()
                    .transNo(mPayInfo.getTransNo())
                    .cpOrderNumber(mPayInfo.getCpOrderNo())
                    .productPrice(mPayInfo.getOrderAmount())
                    .resultCode(-1)
                    .build();
        }

        mVivoPayCallback.onVivoPayResult(mOrderResultInfo.getResultCode(), mOrderResultInfo);
        reportPayEnd(context, mOrderResultInfo.getResultCode(), mPayInfo.getTransNo());
        LOG.d("PayManager", "onPayFinished, result=" + mOrderResultInfo.getResultCode()
                + ", t=" + mOrderResultInfo.getTransNo());
        // The first argument is true for any non-zero result code.
        LogUploadManager.resetLogs(mOrderResultInfo.getResultCode() != 0, context);
        // Reset comes last, after every consumer has read mOrderResultInfo and mPayInfo.
        reset();
    }


    private void reportPayStart(Context context, String cpInputOpenid, String cpOrderNumber) {
        ReportHelper.reportEvent(context, "198",
                "1", cpInputOpenid, cpOrderNumber);
    }

    /**
     * Called from onPayFinished() with the request's transNo as cpOrderNumber; that value and the
     * result code go to both report channels.
     */
    private void reportPayEnd(Context context, int resultCode, String cpOrderNumber) {
        ReportHelper.reportEvent(context, "199",
                "1", String.valueOf(resultCode), cpOrderNumber);

        HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("key", "009|021|88|114");
        extraParams.put("orderid", cpOrderNumber);
        extraParams.put("code", String.valueOf(resultCode));

        ReportSender.getInstance(context).send(extraParams);

        ReportHelper.reportStatistics(extraParams, context);
    }

    public boolean isPaying() {
        return mIsPaying;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setAccessLose(boolean accessLose) {
        mIsAccessLose = accessLose;
    }

}
