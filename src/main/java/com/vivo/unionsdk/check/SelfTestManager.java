/*
 * Starts an optional background self-check and verifies that two SDK interfaces kept their source
 * names after code shrinking. startSelfTest hands a SelfTestTask to a worker thread only when the
 * manager's self-check flag is on and the environment is not dynamic. verifyKeepRules throws when
 * either name check fails.
 */
package com.vivo.unionsdk.check;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.shared.IClientPolicy;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.ThreadUtils;

/**
 * 执行self test
 *
 */
public class SelfTestManager {

    // 执行自检查
    public static void startSelfTest(Context context) {
        // Both conditions must hold, so no task is queued in a dynamic environment even when
        // self-check is enabled.
        if (UnionManager.getInstance().isSelfCheck() && !Helpers.isDynamicEnv()) {
            LOG.i("SelfTestManager", "SelfTestTask start, isDynamic=" + Helpers.isDynamicEnv());
            // Runs the check off the calling thread, so startSelfTest returns at once.
            ThreadUtils.runOnWorkerThread(new SelfTestTask(context));
        }
    }

    /**
     * 校验关键类的混淆配置
     */
    public static void verifyKeepRules() {
        // If a shrinking tool renamed the interface, its canonical name no longer equals this
        // literal and the check fails.
        boolean sdkClientKept = TextUtils.equals("com.vivo.unionsdk.open.shared.ISdkClient", ISdkClient.class.getCanonicalName());
        boolean clientPolicyKept = TextUtils.equals("com.vivo.unionsdk.open.shared.IClientPolicy", IClientPolicy.class.getCanonicalName());
        boolean verified = sdkClientKept && clientPolicyKept;
        if (!verified) {
            // The message lists the keep and dontwarn rules to add to the ProGuard configuration.
            throw new RuntimeException("Class verify error, please append the following configuration (ProGuard). \n"
                    + "\t-keep class com.vivo.unionsdk.** { *; }\n"
                    + "\t-dontwarn com.vivo.unionsdk.**\n");
        }
    }
}
