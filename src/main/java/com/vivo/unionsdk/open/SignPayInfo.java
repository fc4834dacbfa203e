/*
 * Withhold-agreement sign request filled through Builder, whose build returns its own object, not
 * a copy, so setter calls on the builder after build still change the built info. check needs only
 * the app id, agreement number and signature; uid, extUid and notifyUrl may be missing.
 * toMapParams turns the fields into request params, and setUid lets the uid be filled in after
 * building.
 */
package com.vivo.unionsdk.open;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A withhold-agreement sign request, built with {@link Builder}.
 */
public class SignPayInfo {
    private String appId;
    private String cpAgreementNo;
    private String uid;
    private String extUid;
    private String notifyUrl;
    private String vivoSignature;

    /**
     * True when the app id, agreement number and signature are all given.
     */
    public boolean check() {
        // Null and empty both fail through TextUtils.isEmpty; uid, extUid and notifyUrl are not
        // checked.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(cpAgreementNo)
                && !TextUtils.isEmpty(vivoSignature);
    }

    public String getCpAgreementNo() {
        return cpAgreementNo;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Allows the uid to be filled in after the request was built.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> toMapParams() {
        // Every key is always put, so a field left unset appears with a null value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("cpAgreementNo", cpAgreementNo);
        params.put("uid", uid);
        // The key is "extuid" in lower case, unlike the field name.
        params.put("extuid", extUid);
        params.put("notifyUrl", notifyUrl);
        params.put("vivoSignature", vivoSignature);
        return params;
    }

    @Override
    public String toString() {
        // Prints the full param map, signature included, in HashMap order.
        return "SignPayInfo" + toMapParams();
    }

    public static class Builder {
        private final SignPayInfo info = new SignPayInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setCpAgreementNo(String cpAgreementNo) {
            info.cpAgreementNo = cpAgreementNo;
            return this;
        }

        public Builder setUid(String uid) {
            info.uid = uid;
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

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        /**
         * Hands out the builder's own object, so this builder should not be reused for a second
         * request.
         */
        public SignPayInfo build() {
            return info;
        }
    }
}
