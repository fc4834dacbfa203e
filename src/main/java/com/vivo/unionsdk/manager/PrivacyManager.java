/*
 * Singleton that tracks whether privacy consent has passed and runs the work that follows it.
 * onPrivacyAgreed records the agreement and sends one of two reports depending on
 * PrivacyGate.checkPrivacy. When that check fails, it also initializes the UnionManager invoker,
 * then calls doPassAction. doPassAction requests the remote config, may call
 * ServerUpdater.checkUpgrade, and on vivo devices schedules the dynamic shortcuts. The fields
 * passed, status and configType are shared across these calls and are changed by
 * updatePrivacyState and setStatus.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.m.d.c.ServerUpdater;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.HashMap;

/**
 *   隐私管理 
 */
public class PrivacyManager {
    
    /**
     * Starts true and is set by updatePrivacyState and onPrivacyAgreed; while it is true,
     * setStatus ignores new values.
     */
    private boolean passed = true;

    /**
     * Sent as the value of report key "142" when onPrivacyAgreed finds the privacy check false.
     */
    private int status = 1;
    
    /**
     * Passed to PrivacyGate.checkPrivacy and used as the report type in onPrivacyAgreed.
     */
    private int configType = 1;
    
    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and exactly once by JVM class initialization.
     */
    private static class Holder {
        public static final PrivacyManager INSTANCE = new PrivacyManager();
    }

    public static PrivacyManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * configType is overwritten only while it is not -1. For example, updatePrivacyState(true, -1)
     * followed by updatePrivacyState(true, 3) leaves it at -1.
     */
    public void updatePrivacyState(boolean pass, int type) {
        this.passed = pass;
        if (configType != -1) {
            this.configType = type;
        }
    }

    /**
     * 隐私通过后的处理：加载配置、检查插件加载并设置动态快捷方式
     * 
     * @param context
     */
    public void doPassAction(final Context context) {
        if (context == null) {
            LOG.e("PrivacyManager", "doPassAction, context is null!");
            return;
        }

        LOG.setLog(context);

        loadConfig(context);
        
        boolean useSdkLoad = TextUtils.equals("1", ConfigManager.getInstance().getString("useSdkLoad", "1"));
        
        boolean useVUseLoad = TextUtils.equals("1", ConfigManager.getInstance().getString("vUseLoad", "0"));
        
        // The defaults apply when a key is absent: useSdkLoad "1", vUseLoad "0" and loadMinVer 23;
        // stringToInt is also given 23 as its fallback.
        int ver = Helpers.stringToInt(ConfigManager.getInstance().getString("loadMinVer", String.valueOf(23)), 23);
        
        // The upgrade check needs a third-party app, useSdkLoad "1" and an SDK level of at least
        // ver. On vivo devices it also needs vUseLoad "1", so with the defaults a vivo device at
        // API 28 skips it while other devices run it.
        if (Helpers.isThirdApp() && useSdkLoad && Build.VERSION.SDK_INT >= ver) {
            boolean checkLoad = true;
            if (Helpers.isVivoMobile()) {
                checkLoad = useVUseLoad;
            }
            if (checkLoad) {
                ServerUpdater.checkUpgrade(context);
            }
        }
        
        LOG.d("PrivacyManager", "doPassAction, request config, isVivoMobile:"+Helpers.isVivoMobile());
        if (Helpers.isVivoMobile()) {
            // After 300 ms on the UI thread, shortcuts are made visible only if
            // dynamicShortcutsFlagValue is still null; the callback only logs the returned code.
            ThreadUtils.runOnUiThread(300L, new SafetyTask() {
                
                @Override
                public void doTask() {
                    //显示动态快捷方式
                    LOG.d("PrivacyManager", "setDynamicShortcuts mHasSetDynamicShortcuts "+UnionManager.getInstance().dynamicShortcutsFlagValue);
                    if (UnionManager.getInstance().dynamicShortcutsFlagValue == null) {
                        UnionManager.getInstance().setDynamicShortcuts(context, true, new DynamicShortcutsCallback() {
                            @Override
                            public void onDynamicShortcutsStatus(int code) {
                                LOG.d("PrivacyManager", "setDynamicShortcuts onDynamicShortcutsStatus "+code);
                            }
                        });
                        LOG.d("PrivacyManager", "setDynamicShortcuts visibility true");
                    }
                }
            });
        }
    }

    public void onPrivacyAgreed(Context context) {
        passed = true;
        // context must be non-null here, because getApplicationContext is called on it before any
        // check.
        final Context appContext = context.getApplicationContext();
        AppStateStore.getInstance(appContext).setAgreed(appContext.getPackageName());
        // checkPrivacy is evaluated again below with the same arguments; a true result sends
        // report "108" with a timestamp and type 1, while a false result sends "142" with status
        // and configType.
        if (PrivacyGate.getInstance().checkPrivacy(context, configType)) {
            HashMap<String, String> reportParams = new HashMap<String, String>();
            reportParams.put("startTime", String.valueOf(System.currentTimeMillis()));
            reportParams.put("key", "108");
            reportParams.put("value", "--");
            ReportHelper.sendReport(reportParams, appContext, 1, appContext.getPackageName(), null);
        } else {
            HashMap<String, String> reportParams = new HashMap<String, String>();
            reportParams.put("key", "142");
            reportParams.put("value", String.valueOf(status));
            ReportHelper.sendReport(reportParams, context, configType, context.getPackageName(), null);
        }

        if (!PrivacyGate.getInstance().checkPrivacy(context, configType)) {
            UnionManager.getInstance().initInvoker();
        }

        LOG.d("PrivacyManager", "doPassAction is pass..");
        // Runs whichever branch was taken above.
        doPassAction(context);
    }
    
    public void setStatus(int pStatus) {
        if (passed) {
            return;
        }
        this.status = pStatus;
    }
    
    /**
     * h5, apk
     */
    private void loadConfig(final Context context) {
        // The model list key depends on the device vendor. The listener enables the model when the
        // list is non-empty and contains "all" or the device product name as a substring; for
        // example, an empty list disables it.
        final String modelListKey = Helpers.isVivoMobile() ? "H5ModelList" : "APKModelList";
        ConfigManager.getInstance().requestConfig(context.getPackageName(), new ConfigManager.ConfigListener() {
            
            @Override
            public void onConfigLoaded() {
                String modelList = ConfigManager.getInstance().getString(modelListKey, "");
                boolean enable = TextUtils.isEmpty(modelList) ? false : (modelList.contains("all") || modelList.contains(Device.getProductName()));
    
                AppStateStore store = AppStateStore.getInstance(context);
                store.setModelEnabled(modelListKey, enable);
            }
        });

    }
}
