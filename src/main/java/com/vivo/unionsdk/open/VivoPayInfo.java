/*
 * Holds one order's fields, set through the Builder, and turns them into request params for a pay.
 * toMapParams skips empty fields and packs the extra params into a single JSON string, while
 * getCallbackKey falls back to the order number when there is no transNo. unitConvert rewrites
 * orderAmount in place, so it has to run before toMapParams for the yuan value to be sent, and at
 * most once per order.
 */
package com.vivo.unionsdk.open;

import android.text.TextUtils;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * One order the game asks to pay, built with {@link Builder}. Amounts are in fen.
 */
public class VivoPayInfo {
    private String appId;
    private String cpOrderNo;
    private String productName;
    private String productDesc;
    private String orderAmount;
    private String vivoSignature;
    private String extUid;
    private String notifyUrl;
    private String expireTime;
    private String extInfo;
    private String transNo;
    private String cpAgreementNo;
    private String accessOpenid;
    private String secondNum;
    private String uid;
    private String token;
    private boolean withHoldPay;
    private boolean pushBySdk;
    /**
     * This is the live map: entries added through the map getExtraMap returns show up in the next
     * toMapParams just like those from appendExtParams.
     */
    private final Map<String, String> extraMap = new HashMap<String, String>();

    public String getAppId() {
        return appId;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getExtUid() {
        return extUid;
    }

    /**
     * Unlike most fields, extUid can still be changed after build().
     */
    public void setExtUid(String extUid) {
        this.extUid = extUid;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getCpAgreementNo() {
        return cpAgreementNo;
    }

    public String getAccessOpenid() {
        return accessOpenid;
    }

    /**
     * The key the pay's callback waits under: the transNo when the game has one, else its order
     * number.
     */
    public String getCallbackKey() {
        // Example: transNo null or "" with cpOrderNo "A1" gives "A1"; transNo "T9" gives "T9"
        // whatever the order number is.
        return TextUtils.isEmpty(transNo) ? cpOrderNo : transNo;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public void setWithHoldPay(boolean withHoldPay) {
        this.withHoldPay = withHoldPay;
    }

    /**
     * withHoldPay is not put into toMapParams, so this getter is the only way it is read from the
     * info.
     */
    public boolean isWithHoldPay() {
        return withHoldPay;
    }

    /**
     * Defaults to false, which toMapParams sends as "0".
     */
    public void setPushBySdk(boolean pushBySdk) {
        this.pushBySdk = pushBySdk;
    }

    /**
     * uid and token have no Builder setters; each is sent only when non-empty.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * False for both null and an empty string.
     */
    public boolean hasSecondNum() {
        return !TextUtils.isEmpty(secondNum);
    }

    /**
     * Converts the amount from fen to yuan ("600" becomes "6.00"), as hosts older than 1500 take it.
     */
    public void unitConvert() {
        if (!TextUtils.isEmpty(orderAmount)) {
            try {
                // movePointLeft(2) divides by 100 and setScale(2, HALF_UP) rounds to two places:
                // "600" gives "6.00", and "1234.5" gives 12.345, rounded to "12.35". toPlainString
                // keeps exponent notation out. A second call would turn "6.00" into "0.06".
                orderAmount = new BigDecimal(orderAmount).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
            } catch (NumberFormatException e) {
                // not a number: left as given
            }
        }
    }

    /**
     * The order as request params; empty values are left out and the extra params go as one JSON
     * object under "extParams".
     */
    public Map<String, String> toMapParams() {
        // A new map on each call, so changing it does not touch this info.
        Map<String, String> params = new HashMap<String, String>();
        put(params, "appId", appId);
        // Some keys differ from the field names: cpOrderNo goes as "cpOrderNumber" and extUid as
        // "extuid".
        put(params, "cpOrderNumber", cpOrderNo);
        put(params, "productName", productName);
        put(params, "productDesc", productDesc);
        put(params, "orderAmount", orderAmount);
        put(params, "vivoSignature", vivoSignature);
        put(params, "extuid", extUid);
        put(params, "notifyUrl", notifyUrl);
        put(params, "expireTime", expireTime);
        put(params, "extInfo", extInfo);
        put(params, "transNo", transNo);
        put(params, "cpAgreementNo", cpAgreementNo);
        put(params, "accessOpenid", accessOpenid);
        put(params, "secondNum", secondNum);
        put(params, "uid", uid);
        put(params, "token", token);
        // Unlike the fields above, this key is always present.
        params.put("pushBySdk", pushBySdk ? "1" : "0");
        if (!extraMap.isEmpty()) {
            // Each entry becomes a JSON string value, e.g. a=1 becomes {"a":"1"}; with no extras
            // there is no "extParams" key at all.
            params.put("extParams", new JSONObject(extraMap).toString());
        }
        return params;
    }

    /**
     * Both null and "" are dropped, so a field set to "" is sent the same as one never set.
     */
    private static void put(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    @Override
    public String toString() {
        // Built from toMapParams, so it shows the same non-empty params in HashMap order, e.g.
        // VivoPayInfo{pushBySdk=0, appId=1}.
        return "VivoPayInfo" + toMapParams();
    }

    /**
     * Writes straight into the one VivoPayInfo it creates, so setters called after build() still
     * change the info that was returned.
     */
    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setProductName(String productName) {
            info.productName = productName;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            info.productDesc = productDesc;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            info.orderAmount = orderAmount;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            info.extUid = extUid;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            info.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setExpireTime(String expireTime) {
            info.expireTime = expireTime;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            info.extInfo = extInfo;
            return this;
        }

        public Builder setTransNo(String transNo) {
            info.transNo = transNo;
            return this;
        }

        public Builder setCpAgreementNo(String cpAgreementNo) {
            info.cpAgreementNo = cpAgreementNo;
            return this;
        }

        public Builder setAccessOpenid(String accessOpenid) {
            info.accessOpenid = accessOpenid;
            return this;
        }

        public Builder setSecondNum(String secondNum) {
            info.secondNum = secondNum;
            return this;
        }

        /**
         * A null value is kept out of the extra params.
         */
        public Builder appendExtParams(String key, String value) {
            // A null key is skipped too, and a repeated key replaces the earlier value.
            if (key != null && value != null) {
                info.extraMap.put(key, value);
            }
            return this;
        }

        /**
         * Each call returns the same pay info; the builder is meant for one order.
         */
        public VivoPayInfo build() {
            return info;
        }
    }
}
