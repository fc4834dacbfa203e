package com.vivo.unionsdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.utils.LOG;

/**
 * Keeps what UnionManager.initSdk was given and whether privacy had been passed at that moment.
 * checkPrivacy answers true for a normal start (the SDK was initialised for this package with
 * privacy already passed, so the invoker started during init); false when privacy is agreed only
 * later, or when initSdk never ran for this package, and the invoker still has to be started.
 */
class PrivacyGate {
    private static final String TAG = "PrivacyGate";
    private static PrivacyGate instance;
    private String packageName;
    private String appKey;
    private VivoConfigInfo configInfo;
    private boolean passedAtInit;

    static synchronized PrivacyGate getInstance() {
        if (instance == null) {
            instance = new PrivacyGate();
        }
        return instance;
    }

    /**
     * Each call replaces every kept value, including passedAtInit, so the last init decides.
     */
    synchronized void init(Context context, String appKey, VivoConfigInfo configInfo) {
        this.packageName = context.getPackageName();
        this.appKey = appKey;
        this.configInfo = configInfo;
        // Read once, here; agreeing to privacy later does not change it, so checkPrivacy then
        // returns false.
        this.passedAtInit = PrivacyManager.getInstance().isPassed();
    }

    synchronized boolean checkPrivacy(Context context, int configType) {
        // A null configInfo, or an init made for another package, counts as not initialised.
        boolean initialised = configInfo != null && TextUtils.equals(packageName, context.getPackageName());
        LOG.d(TAG, "checkPrivacy, configType = " + configType + ", appKey = " + appKey
                + ", initialised = " + initialised + ", passedAtInit = " + passedAtInit);
        return initialised && passedAtInit;
    }
}
