/*
 * Carries commands between the game and the host service, and turns the host's commands into calls
 * on UnionManager. A single lazily built instance holds three things: the application context from
 * init, the current invoker from onInvokerChanged, and a table of reply Callbacks keyed by code.
 * init should run first, since local command execution and package lookups read that context.
 * Outgoing commands go to a ClientInvoker when one is set; otherwise they run locally and any
 * registered Callback is answered with empty params. Incoming data is parsed from JSON into a
 * string map on the calling thread, then dispatched on the main thread either to the Callback for
 * its code or to execHostCommand, which converts each named param to the type its UnionManager
 * method takes.
 */
package com.vivo.unionsdk.cmd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.sdkplugin.callback.GameOrderCallback;
import com.vivo.sdkplugin.callback.QueryAuthenticStatusCallback;
import com.vivo.unionsdk.invoker.ClientInvoker;
import com.vivo.unionsdk.invoker.Invoker;
import com.vivo.unionsdk.manager.AssistHelper;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game's end of the command link to the host service. Commands go out through the invoker
 * (IRemoteService.doCommand); what the host sends back arrives in onReceiveServerCommand and is
 * handled on the main thread: a reply by the Callback registered under its code, any other
 * command by the UnionManager method it names. All command codes live here.
 */
public class CommandClient {

    private static final String TAG = "CommandClient";

    // Commands the game sends to the host (the pay plug-in's own: 50201 and 50203).
    public static final int CMD_CLIENT_LAUNCH = 10001;
    public static final int CMD_RECONNECT_REMOTE = 10002;
    public static final int CMD_RESTORE_LOGIN = 10003;
    public static final int CMD_CLIENT_LOGIN = 10004;
    public static final int CMD_REQUEST_LOGOUT = 10005;
    public static final int CMD_START_LOGIN = 10006;
    public static final int CMD_LOGIN_OVER = 10007;
    public static final int CMD_JUMP = 10008;
    public static final int CMD_JUMP_INDIRECT = 10009;
    public static final int CMD_SHOW_ASSIST = 10010;
    public static final int CMD_HIDE_ASSIST = 10011;
    public static final int CMD_SHOW_SECRETARY = 10012;
    public static final int CMD_REGISTER_SECRETARY = 10013;
    public static final int CMD_SHOW_COOL_LIGHT = 10014;
    public static final int CMD_GAME_VIBRATE = 10015;
    public static final int CMD_CANCEL_VIBRATE = 10016;
    public static final int CMD_QUERY_VIBRATE = 10017;
    public static final int CMD_GET_REAL_NAME = 10018;
    public static final int CMD_REQUEST_COMMUNITY = 10019;
    public static final int CMD_ROLE_INFO = 10020;
    public static final int CMD_UNION = 10021;
    public static final int CMD_REGISTER_LOGIN = 10022;
    public static final int CMD_CONFIGURATION_CHANGED = 10023;
    public static final int CMD_MISS_ORDER_HANDLER = 10024;
    public static final int CMD_GAME_TASK_NOTIFY = 10025;
    public static final int CMD_QUERY_FACE_VERIFY = 10026;
    public static final int CMD_QUERY_MS_CHANNEL = 10027;
    public static final int CMD_QUERY_PHONE_NUM = 10028;

    // Commands the host sends to the game, with the params each one reads.
    /** openId, authToken, accountType, phone, sign, restoreByClient, channel */
    public static final int HOST_LOGIN_RESULT = 20001;
    /**
     * Takes no params; execHostCommand passes only the running package's name.
     */
    public static final int HOST_LOGIN_CANCEL = 20002;
    /** code */
    public static final int HOST_LOGOUT = 20003;
    /** resultCode ("0" paid, "-1" cancel, else failure), transNo (as given), cpOrderNumber, productPrice */
    public static final int HOST_PAY_RESULT = 20004;
    /** resultCode, openId, cpAgreementNo */
    public static final int HOST_SIGN_RESULT = 20005;
    /** confirm */
    public static final int HOST_EXIT_RESULT = 20006;
    /** status */
    public static final int HOST_VIBRATE_STATUS = 20007;
    /** isRealName, age */
    public static final int HOST_REAL_NAME_INFO = 20008;
    /** result */
    public static final int HOST_FILL_REAL_NAME = 20009;
    /** enable, switchUrl, unableTip */
    public static final int HOST_COMMUNITY_RESULT = 20010;
    /** code, ret, msg */
    public static final int HOST_UNION_RESULT = 20011;
    /** enable, status */
    public static final int HOST_SECRETARY_ENABLE = 20012;
    /** unreadCount */
    public static final int HOST_SECRETARY_UNREAD = 20013;
    /** event, gameTaskId, errorCode */
    public static final int HOST_GAME_TASK = 20014;
    /** code, timestamp */
    public static final int HOST_FACE_VERIFY = 20015;
    /** errCode, errInfo, msChannel */
    public static final int HOST_MS_CHANNEL = 20016;
    /** errCode, errInfo, phoneNum, phoneAuth */
    public static final int HOST_PHONE_NUM = 20017;
    /** x, y */
    public static final int HOST_ASSIST_POSITION = 20018;
    /**
     * Like the two codes after it, carries no params; the handler only forwards to UnionManager.
     */
    public static final int HOST_ASSIST_LOGOUT = 20019;
    public static final int HOST_ASSIST_RELEASE = 20020;
    public static final int HOST_OPEN_SETTINGS = 20021;
    /** status, visible */
    public static final int HOST_ASSIST_VISIBLE = 20022;
    /** forceBackHome, forceStartActivity, maxPrice */
    public static final int HOST_ASSIST_CONFIG = 20023;
    /** cpOrderNumber */
    public static final int HOST_QUERY_ORDER = 20024;

    /**
     * Built on the first getInstance and never replaced, so every caller in the process shares the
     * registered callbacks and the current invoker.
     */
    private static CommandClient instance;

    /**
     * Reply handlers keyed by Callback.getCode. SparseArray.put overwrites, so a second Callback
     * with the same code would replace the first.
     */
    private final SparseArray<Callback> callbacks = new SparseArray<Callback>();
    /**
     * Bound to the main looper, so every Callback and UnionManager call from
     * onReceiveServerCommand runs on the UI thread, whichever thread delivered the command.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context set by init. It stays null until then, so execHostCommand passes a null
     * package name and local doExec calls receive null.
     */
    private Context context;
    /**
     * Replaced on each onInvokerChanged. In sendCommandToServer only a ClientInvoker counts as a
     * live host link.
     */
    private Invoker invoker;

    private CommandClient() {
        // Both stay registered for the life of the singleton, so replies under their codes never
        // reach execHostCommand.
        register(new QueryAuthenticStatusCallback());
        register(new GameOrderCallback());
    }

    /**
     * synchronized keeps two threads from each building an instance on the first call.
     */
    public static synchronized CommandClient getInstance() {
        if (instance == null) {
            instance = new CommandClient();
        }
        return instance;
    }

    private void register(Callback callback) {
        callbacks.put(callback.getCode(), callback);
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no reference
     * to the caller's context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onInvokerChanged(Invoker invoker) {
        this.invoker = invoker;
    }

    /**
     * Hands the command to the host. With no host link (no ClientInvoker, as in local mode) the
     * command runs here instead, and a Callback waiting for its code is answered as not alive.
     */
    public void sendCommandToServer(String pkgName, BaseCommand command) {
        if (command == null) {
            LOG.e(TAG, "sendCommandToServer, command is null, pkg = " + pkgName);
            return;
        }
        LOG.d(TAG, "sendCommandToServer, " + command + ", pkg = " + pkgName);
        // The remote path returns at once and fires no local Callback; any reply must come later
        // through onReceiveServerCommand.
        if (invoker instanceof ClientInvoker) {
            ((ClientInvoker) invoker).send(pkgName, command);
            return;
        }
        // Without a host link the command runs in this process; with the BaseCommand default this
        // does nothing.
        command.doExec(context, pkgName);
        // The lookup uses the command's own code. A Callback gets this local answer only when it
        // is registered under the same code as the command it waits on. It then runs with empty
        // params and isAlive false, posted to the main thread like a host reply.
        if (callbacks.get(command.getCode()) != null) {
            onReceiveServerCommand(command.getCode(), null, false);
        }
    }

    /**
     * Called on a binder thread for each command the host sends; the work is posted to the main
     * thread.
     */
    public void onReceiveServerCommand(final int code, String data, final boolean fromRemote) {
        LOG.d(TAG, "onReceiveServerCommand, code = " + code + ", fromRemote = " + fromRemote);
        // Parsed before posting, so the Runnable works on a finished map. Null or empty data gives
        // an empty map, never null.
        final Map<String, String> params = parseParams(data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A registered Callback takes precedence over execHostCommand for the same code.
                Callback callback = callbacks.get(code);
                if (callback != null) {
                    // The Callback keeps this map until the next reply replaces it, so getParam
                    // reads the latest reply's values.
                    callback.setParams(params);
                    callback.doExec(context, fromRemote);
                } else {
                    execHostCommand(code, params);
                }
            }
        });
    }

    /**
     * True when the installed host's version code reaches the one that offers the ability (the
     * table of AssistHelper).
     */
    public boolean checkApkAbility(String ability) {
        return AssistHelper.isHostSupported(context, ability);
    }

    private static Map<String, String> parseParams(String data) {
        Map<String, String> params = new HashMap<String, String>();
        // Null or empty text skips JSON parsing, and every caller then sees each key as missing
        // (null from get).
        if (TextUtils.isEmpty(data)) {
            return params;
        }
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON null is stored as a Java null rather than the text optString would return
                // for it, so the typed converters treat it like a missing key. Numbers and
                // booleans become their string form; for example, {"x":12} gives "12".
                params.put(key, json.isNull(key) ? null : json.optString(key));
            }
        } catch (Exception e) {
            // Malformed text fails in the JSONObject constructor before any key is put. The result
            // is an empty map, and the command still runs with its defaults.
            LOG.e(TAG, "parseParams error, data = " + data, e);
        }
        return params;
    }

    /**
     * Maps each host code to one UnionManager call. Absent or unparseable numbers fall back to the
     * default given to Helpers.stringToInt, and absent booleans read false through
     * Boolean.parseBoolean.
     */
    private void execHostCommand(int code, Map<String, String> params) {
        UnionManager manager = UnionManager.getInstance();
        String pkgName = context != null ? context.getPackageName() : null;
        switch (code) {
            case HOST_LOGIN_RESULT:
                LoginResult login = new LoginResult();
                login.setOpenId(params.get("openId"));
                login.setAuthToken(params.get("authToken"));
                login.setAccountType(params.get("accountType"));
                login.setPhone(params.get("phone"));
                login.setSign(params.get("sign"));
                // The login is stored under the running game's package before handleAccountLogin
                // is called.
                AccountManager.getInstance().saveLoginResult(pkgName, login, null);
                // restoreByClient reads false when absent, and an empty or missing channel is
                // passed as "0".
                manager.handleAccountLogin(login, Boolean.parseBoolean(params.get("restoreByClient")),
                        TextUtils.isEmpty(params.get("channel")) ? "0" : params.get("channel"));
                break;
            case HOST_LOGIN_CANCEL:
                manager.onUserLoginCancel(pkgName);
                break;
            case HOST_LOGOUT:
                manager.onUserLogout(Helpers.stringToInt(params.get("code"), 0));
                break;
            case HOST_PAY_RESULT:
                onPayResult(manager, params);
                break;
            case HOST_SIGN_RESULT:
                manager.onSignPayResult(params.get("resultCode"), params.get("openId"), params.get("cpAgreementNo"));
                break;
            case HOST_EXIT_RESULT:
                // Only the text "true", in any case, confirms the exit. A missing or other value
                // is treated as a dismissed dialog.
                if (Boolean.parseBoolean(params.get("confirm"))) {
                    manager.onUnionExitConfirm(pkgName);
                } else {
                    manager.onExitDialogDismiss(pkgName);
                }
                break;
            case HOST_VIBRATE_STATUS:
                // A missing or non-numeric status is passed as 2, while real-name age below falls
                // back to -1; each code has its own fallback.
                manager.onVibrateStatus(Helpers.stringToInt(params.get("status"), 2));
                break;
            case HOST_REAL_NAME_INFO:
                manager.onGetRealNameInfo(Boolean.parseBoolean(params.get("isRealName")),
                        Helpers.stringToInt(params.get("age"), -1));
                break;
            case HOST_FILL_REAL_NAME:
                manager.onFillRealNameInfo(pkgName, params.get("result"));
                break;
            case HOST_COMMUNITY_RESULT:
                manager.onCommunityResult(Boolean.parseBoolean(params.get("enable")), params.get("switchUrl"),
                        params.get("unableTip"));
                break;
            case HOST_UNION_RESULT:
                manager.onCallbackResult(params.get("code"), params.get("ret"), params.get("msg"));
                break;
            case HOST_SECRETARY_ENABLE:
                manager.onSecretaryEnable(Boolean.parseBoolean(params.get("enable")),
                        Helpers.stringToInt(params.get("status"), 0));
                break;
            case HOST_SECRETARY_UNREAD:
                manager.onSecretaryUnreadChanged(Helpers.stringToInt(params.get("unreadCount"), 0));
                break;
            case HOST_GAME_TASK:
                manager.onGameTaskCallback(params.get("event"), params.get("gameTaskId"),
                        Helpers.stringToInt(params.get("errorCode"), 0));
                break;
            case HOST_FACE_VERIFY:
                // Stays 0 when timestamp is missing or not a number. Long.parseLong throws
                // NumberFormatException for null as well, and that is caught and logged.
                long timestamp = 0L;
                try {
                    timestamp = Long.parseLong(params.get("timestamp"));
                } catch (NumberFormatException e) {
                    LOG.i(TAG, e.toString());
                }
                // The code param falls back to 2 here too.
                manager.onFaceVerifyResult(Helpers.stringToInt(params.get("code"), 2), timestamp);
                break;
            case HOST_MS_CHANNEL:
                manager.onMsChannelResult(params.get("errCode"), params.get("errInfo"), params.get("msChannel"));
                break;
            case HOST_PHONE_NUM:
                manager.onPhoneNumResult(params.get("errCode"), params.get("errInfo"), params.get("phoneNum"),
                        params.get("phoneAuth"));
                break;
            case HOST_ASSIST_POSITION:
                manager.setAssistViewPos(Helpers.stringToInt(params.get("x"), 0),
                        Helpers.stringToInt(params.get("y"), 0));
                break;
            case HOST_ASSIST_LOGOUT:
                manager.onAssistLogout();
                break;
            case HOST_ASSIST_RELEASE:
                manager.onAssistRelease();
                break;
            case HOST_OPEN_SETTINGS:
                manager.openSettings();
                break;
            case HOST_ASSIST_VISIBLE:
                manager.setAssistVisible(Helpers.stringToInt(params.get("status"), 0),
                        Boolean.parseBoolean(params.get("visible")));
                break;
            case HOST_ASSIST_CONFIG:
                manager.setAssistConfig(Boolean.parseBoolean(params.get("forceBackHome")),
                        Boolean.parseBoolean(params.get("forceStartActivity")),
                        Helpers.stringToInt(params.get("maxPrice"), 0));
                break;
            case HOST_QUERY_ORDER:
                manager.queryOrderByCpNo(params.get("cpOrderNumber"));
                break;
            // Unknown codes are only logged and dropped; nothing is sent back to the host.
            default:
                LOG.w(TAG, "execHostCommand, unknown code = " + code);
        }
    }

    /**
     * The host echoes the transNo it was given (a recharge, or a pay the game numbered itself):
     * such a result goes to the pay registered under it, any other to the one registered under its
     * CP order number, as VivoPayInfo.getCallbackKey chose.
     */
    private static void onPayResult(UnionManager manager, Map<String, String> params) {
        // resultCode is kept as text to pick the branch, and parsed separately for the info, where
        // a missing or non-numeric code becomes -100.
        String resultCode = params.get("resultCode");
        String transNo = params.get("transNo");
        OrderResultInfo info = new OrderResultInfo.Builder()
                .transNo(transNo)
                .cpOrderNumber(params.get("cpOrderNumber"))
                .productPrice(params.get("productPrice"))
                .resultCode(Helpers.stringToInt(resultCode, -100))
                .build();
        // An empty or missing transNo means the pay was keyed by CP order number. For example,
        // transNo "" with resultCode "0" calls onPaySuccess(info, true).
        boolean byOrderNo = TextUtils.isEmpty(transNo);
        if ("0".equals(resultCode)) {
            manager.onPaySuccess(info, byOrderNo);
        } else if ("-1".equals(resultCode)) {
            manager.onPayCancel(info, false, byOrderNo);
        } else {
            // Any other code lands here, including a missing one (null), with the raw text passed
            // as the failure reason.
            manager.onPayFailed(info, resultCode, byOrderNo);
        }
    }
}
