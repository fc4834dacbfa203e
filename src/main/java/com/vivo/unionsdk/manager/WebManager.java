/*
 * Singleton holding the app-wide state for account login and web pages. This state is the
 * application context, package name and app type set by the first init call, the account callbacks
 * registered per Activity class, and foreground tracking fed by an Application lifecycle listener.
 * onLoginResult fans a login outcome out to a persisted login flag, the account store, an optional
 * server command and every registered callback, and reports stats. openWebPage jumps to a client
 * activity, preferring the last resumed activity. Most methods read appContext, packageName and
 * appType, which stay null or 0 until init has run.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.sdkplugin.monitor.AccountStateManager;
import com.vivo.sdkplugin.monitor.UnionAccountMonitor;
import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.ActivityFilter;
import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.cmd.ClientLoginOverCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.dynamic.client.internal.HostEnvironment;
import com.vivo.unionsdk.log.LogUploadManager;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *   网页管理 
 */
public class WebManager {
    
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static WebManager instance;
    private String packageName;
    private Context appContext;
    /**
     * Null until the first registerCallback; keyed by the Activity's canonical class name, and
     * both onLoginResult and onActivityDestroyed check it for null.
     */
    private HashMap<String, VivoAccountCallback> accountCallbacks;
    /** The Activity that registered each class's callback; only its own destroy removes it. */
    private final HashMap<String, Activity> callbackOwners = new HashMap<String, Activity>();
    private int appType;
    private LoginResult accountInfo;
    /**
     * The last resumed Activity accepted by ActivityFilter; it is cleared when that same instance
     * is destroyed and is used as the jump initiator in openWebPage.
     */
    private Activity topActivity = null;
    private boolean activityResumed;
    /**
     * Keyed by canonical class name; set true on resume of accepted activities and false on every
     * pause, so hasVisibleActivity is true while any entry is true.
     */
    private HashMap<String, Boolean> activityVisibility = new HashMap<String, Boolean>();
    /**
     * Holds accepted resumed activities without duplicates; when a pause empties it, the game is
     * reported as backgrounded.
     */
    private ArrayList<Activity> resumedActivities = new ArrayList<Activity>();
    
    
    public LoginResult getAccountInfo() {
        return accountInfo;
    }

    public boolean hasVisibleActivity() {
        return activityVisibility.containsValue(Boolean.TRUE);
    }
    
    public static synchronized WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    public void init(Context context, VivoConfigInfo info) {
        
        // Set up with the given context, since on the first call none is stored yet.
        LogUploadManager.initCommonTags(context);
        
        // Only the first call stores the context, package name and app type; later calls ignore
        // info and only warn and flush logs.
        if (appContext ==  null) {
            appContext = context.getApplicationContext();
            packageName = appContext.getPackageName();
            appType = info.getAppType();
            
            LOG.i("WebManager", "CP invoke init, pkg = " + packageName 
                    +"  appType = " +  appType 
                    + ", sdkVersion = 4.9.2.0"
                    + ", hostVersion = "+HostEnvironment.getInstance().getHostVersion());
            
            AppStateStore store = AppStateStore.getInstance(context);
            // If the user agreed earlier, the privacy pass actions are replayed at init; the
            // stored flag defaults to false.
            if (store.isAgreed(context.getPackageName(), false)) {
                PrivacyManager.getInstance().onPrivacyAgreed(context);
            }

            // The cast requires the application context to be an Application, and this
            // registration happens only once because it sits inside the first-call branch.
            registerLifecycle((Application)appContext);
            
            LogUploadManager.flushLogs(false, appContext);
            
            UnionAccountMonitor.getInstance().setup(appContext, packageName);
            
            return;
        }

        LOG.w("WebManager", "union sdk has initailed!");
        
        LogUploadManager.flushLogs(false, appContext);
    }

    public void registerCallback(Activity activity, VivoAccountCallback callback) {
        // A null Activity is ignored; a null callback is stored but skipped in onLoginResult.
        if (activity == null) {
            return;
        }
        if (accountCallbacks == null) {
            accountCallbacks = new HashMap<String, VivoAccountCallback>();
        }
        
        // One callback is kept per Activity class; registering again from the same class replaces
        // it, and it is removed when the Activity that registered it is destroyed.
        accountCallbacks.put(activity.getClass().getCanonicalName(), callback);
        callbackOwners.put(activity.getClass().getCanonicalName(), activity);
    }
    
    public void onLoginResult(int state, LoginResult info, int delayTime) {
        // State 0 with non-null info counts as a login, state 2 as a logout, and anything else as
        // a cancel. For example, state 0 with null info takes the cancel path and reports custom1
        // "0".
        boolean isLogin = false;
        if (appContext != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (state == 0 && info != null) {
                isLogin = true;
                
                AccountStateManager.getInstance().onLogin(packageName);
            }
            // commit writes the flag synchronously, and false is stored for every non-login
            // outcome.
            pref.edit().putBoolean("com.vivo.unionsdk.IS_LOGIN", isLogin).commit();
        }
        
        // The command is sent only when the SDK is disabled and the user logged in; any exception
        // is swallowed so the callbacks below still run.
        try {
            if (UnionManager.getInstance().isSdkDisabled() && isLogin) {
                CommandClient.getInstance().sendCommandToServer(packageName, new ClientLoginOverCommand());
            }
        } catch (Throwable e) {
        }
        
        // The account id is saved whenever info is present, whatever the state.
        if (info != null) {
            AccountStore store = AccountStore.getInstance(appContext);
            store.saveAccountId(info.getAccountId());
        }
        
        if (accountCallbacks != null) {
            for (Map.Entry<String, VivoAccountCallback> entry : accountCallbacks.entrySet()) {
                VivoAccountCallback callback = entry.getValue();
                if (callback == null) {
                    continue;
                }
                String callbackKey ="";
                if (entry.getKey() != null && entry.getKey() instanceof String) {
                    callbackKey = entry.getKey();
                    LOG.d("WebManager", "callbackKey = "+callbackKey);
                }
                
                LOG.d("WebManager", "callback = "+callback.toString());
                
                if (state == 0 && info != null) {
                    callback.onVivoAccountLogin(info.getOpenId(),
                            info.getAccessToken(), info.getUserName());
                    
                    try {
                        // Callbacks registered by PluginActivity receive the result but skip
                        // reportLoginStat.
                        boolean hadReport = TextUtils.equals(PluginActivity.class.getCanonicalName(), callbackKey);
                        if (hadReport) {
                            LOG.d("WebManager", "callbackKey = "+callbackKey+", no need to cal");
                            continue;
                        }
                    } catch (Throwable e) {
                        
                    }
                    
                    reportLoginStat(state, info.getAccountId(), info.getAccessToken());
                    continue;
                }
                // A logout passes delayTime to the callback and sends no stat.
                if (state == 2) {
                    callback.onVivoAccountLogout(delayTime);
                    continue;
                }
                callback.onVivoAccountLoginCancel();

                try {
                    boolean hadReport = TextUtils.equals(PluginActivity.class.getCanonicalName(), callbackKey);
                    if (hadReport) {
                        LOG.d("WebManager", "callbackKey = "+callbackKey+", no need to cal");
                        continue;
                    }
                } catch (Throwable e) {
                    
                }
                
                reportLoginStat(state, null, null);
            }
        }

        // Logs are cleared and uploaded with the flag true for every state other than 0.
        LogUploadManager.clearLogsAndUpload(state != 0, appContext);
    }

    private void reportLoginStat(int state, String accountId, String accessToken) {
        
        String result = null;
        // custom1 maps state 0 to "0", state 2 to null and any other state to "1"; key "197" and
        // custom2 "5" are fixed.
        if (state == 0) {
            result = "0";
        } else if (state == 2) {
            result = null;
        } else {
            result = "1";
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", "197");
        map.put("custom1", result);
        map.put("custom2", "5");
        ReportHelper.sendReport(map, appContext, appType, packageName, accountId, accessToken);
    }

    /**
     * 上报 accountId
     * 
     * @param accountId
     */
    public void reportAccountId(String accountId) {		   
    	// Event "9034" gets "1" when accountId is null or empty and "0" otherwise.
    	ReportHelper.reportEvent(appContext, "9034", TextUtils.isEmpty(accountId)?"1":"0");
    }

    public void openWebPage(final Activity context, String url, int pageType) {

        // URLs that are not network URLs are dropped without any callback.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }
        
        try {
            // pageType 0 sets login tags, 1 sets pay tags, and other values set none; errors in
            // this setup are swallowed so the page still opens.
            if (pageType == 0) {
                LogUploadManager.initLoginTags(context.getApplicationContext());
            } else if (pageType == 1) {
                LogUploadManager.initPayTags(context.getApplicationContext());
            }
            
            initDeviceIds(context.getApplicationContext());
        } catch (Throwable e) {
            
        }

        // 打开网页
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("j_type", String.valueOf(1001));
        params.put("webUrl", url);
        params.put("pageType", String.valueOf(pageType));
        // The last resumed accepted Activity is preferred as initiator, while the package name
        // always comes from the passed context.
        Activity initiator =  (topActivity == null) ? context : topActivity;
        JumpUtils.jumpToClientActivity(initiator, "unionsdk://union.example/openjump", context.getPackageName(), params);
    }

    
    private void initDeviceIds(Context context) {
        try {
            // Device ids are read here only when the host does not need to get them itself;
            // failures are logged, not thrown.
            if (!Device.needHostGetDeviceId()) {
                Device.getDeviceAvalidIds(context.getApplicationContext());
            }
        } catch (Throwable e) {
            LOG.e("WebManager", "error", e);
        }
    }
    
    public void setAccountInfo(LoginResult accountInfo) {
        this.accountInfo = accountInfo;
    }

    private void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            
            @Override
            public void onActivityStopped(Activity activity) {
                activityResumed = false;
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                activityResumed = false;
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
                // Only activities accepted by ActivityFilter update the top Activity, visibility,
                // the resumed list and the foreground signal.
                if (ActivityFilter.accept(activity.getClass().getCanonicalName())) {
                    topActivity = activity;
                    activityResumed = true;

                    activityVisibility.put(activity.getClass().getCanonicalName(), true);
                    if (!resumedActivities.contains(activity)) {
                        resumedActivities.add(activity);
                    }

                    UnionAccountMonitor.getInstance().onGameForeground(packageName);
                }
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
                // Pauses apply to every Activity, and removing one that is not in the list does
                // nothing. A pause of a filtered-out Activity while the list is already empty
                // therefore reports background again.
                activityResumed = false;
                activityVisibility.put(activity.getClass().getCanonicalName(), false);

                resumedActivities.remove(activity);

                if (resumedActivities.isEmpty()) {
                   
                    UnionAccountMonitor.getInstance().onGameBackground(packageName);
                }
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                activityResumed = false;
                if (topActivity == activity) {
                    topActivity = null;
                }
                // The callback is removed only when the destroyed instance is its registrant. If
                // instance A1 registers and then A2 of the same class registers, destroying A1
                // leaves A2's callback in place.
                if (accountCallbacks != null && callbackOwners.get(activity.getClass().getCanonicalName()) == activity) {
                    accountCallbacks.remove(activity.getClass().getCanonicalName());
                    callbackOwners.remove(activity.getClass().getCanonicalName());
                }
            }
            
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityResumed = false;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityResumed = false;
            }
        });
    }

}
