// Stand-in for the host service app (package com.vivo.sdkplugin, service
// com.vivo.plugin.aidl.LoginAccInfoService) that the union SDK binds in remote mode. It records what
// the SDK registers and each command it hands over, and answers as that app would from the state a
// run sets: the account the user signs in with, the user's pay, sign and exit choices, and the
// replies to the query commands. Hosts older than 600 answer through the compat callbacks.
package com.vivo.plugin.aidl;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.unionsdk.cmd.CommandClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoginAccInfoService extends Service {

    public static final ComponentName COMPONENT =
            new ComponentName("com.vivo.sdkplugin", "com.vivo.plugin.aidl.LoginAccInfoService");

    /** The reply code the host answers each query command with. */
    private static final Map<Integer, Integer> REPLY_CODES = new HashMap<Integer, Integer>();

    static {
        REPLY_CODES.put(CommandClient.CMD_GET_REAL_NAME, CommandClient.HOST_REAL_NAME_INFO);
        REPLY_CODES.put(CommandClient.CMD_REQUEST_COMMUNITY, CommandClient.HOST_COMMUNITY_RESULT);
        REPLY_CODES.put(CommandClient.CMD_QUERY_VIBRATE, CommandClient.HOST_VIBRATE_STATUS);
        REPLY_CODES.put(CommandClient.CMD_UNION, CommandClient.HOST_UNION_RESULT);
        REPLY_CODES.put(CommandClient.CMD_REGISTER_SECRETARY, CommandClient.HOST_SECRETARY_ENABLE);
        REPLY_CODES.put(CommandClient.CMD_GAME_TASK_NOTIFY, CommandClient.HOST_GAME_TASK);
        REPLY_CODES.put(CommandClient.CMD_QUERY_FACE_VERIFY, CommandClient.HOST_FACE_VERIFY);
        REPLY_CODES.put(CommandClient.CMD_QUERY_MS_CHANNEL, CommandClient.HOST_MS_CHANNEL);
        REPLY_CODES.put(CommandClient.CMD_QUERY_PHONE_NUM, CommandClient.HOST_PHONE_NUM);
        REPLY_CODES.put(50201, 50202);
        REPLY_CODES.put(50203, 50203);
    }

    /** A command the game handed over. */
    public static class Received {
        public final String pkgName;
        public final int code;
        public final Map<String, String> params;

        Received(String pkgName, int code, Map<String, String> params) {
            this.pkgName = pkgName;
            this.code = code;
            this.params = params;
        }
    }

    /**
     * Registrations in order: "command pkg appKey action sdkVersion", "client pkg",
     * "compat pkg orientation".
     */
    public final List<String> registrations = new ArrayList<String>();
    public final List<Received> commands = new ArrayList<Received>();

    /** The account the user signs in with on the login page; a null open id: the user backs out. */
    public String openId;
    public String authToken;
    public String accountType;
    /**
     * The user's choice on a pay, recharge or sign page: 0 pays, -1 backs out, any other code fails
     * with it; null: the user stays on the page (no answer).
     */
    public Integer payChoice = -1;
    /** The user's choice on the exit page. */
    public boolean exitConfirm;
    /**
     * The reply params per query command code (CommandClient.CMD_*, 50201, 50203); a query with
     * none set gets no answer.
     */
    public final Map<Integer, Map<String, String>> replies = new HashMap<Integer, Map<String, String>>();

    private ICommandCallback commandCallback;
    private IAccountCallback accountCallback;
    private IPayCallback payCallback;
    private ISinglePayCallback singlePayCallback;

    private final IRemoteService.Stub binder = new IRemoteService.Stub() {
        @Override
        public void registerCompatCallbacks(String pkgName, IAccountCallback account, IPayCallback pay,
                                            int orientation, ISinglePayCallback singlePay) {
            registrations.add("compat " + pkgName + " " + orientation);
            accountCallback = account;
            payCallback = pay;
            singlePayCallback = singlePay;
        }

        @Override
        public void registerCommandCallback(ICommandCallback callback, String pkgName, String appKey,
                                            int action, int sdkVersion) {
            registrations.add("command " + pkgName + " " + appKey + " " + action + " " + sdkVersion);
            commandCallback = callback;
        }

        @Override
        public void registerClient(IBinder client, String pkgName) {
            registrations.add("client " + pkgName);
        }

        @Override
        public void doCommand(String pkgName, int code, String data) throws RemoteException {
            Received received = new Received(pkgName, code, parse(data));
            commands.add(received);
            answer(received);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The params of the latest command received with this code, or null. */
    public Map<String, String> lastCommand(int code) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).code == code) {
                return commands.get(i).params;
            }
        }
        return null;
    }

    /**
     * Sends the game a command, as the host does on its own (a logout, the floating view's moves,
     * secretary messages). Hosts with no command callback registered send nothing.
     */
    public void sendToGame(int code, Map<String, String> params) throws RemoteException {
        if (commandCallback == null) {
            return;
        }
        commandCallback.doCommandCallback(code, new JSONObject(params).toString());
    }

    private void answer(Received received) throws RemoteException {
        Map<String, String> params = received.params;
        if (received.code == CommandClient.CMD_JUMP) {
            onJump(Integer.parseInt(params.get("j_type")), params);
            return;
        }
        Integer replyCode = REPLY_CODES.get(received.code);
        Map<String, String> reply = replies.get(received.code);
        if (replyCode == null || reply == null) {
            return;
        }
        Map<String, String> out = new HashMap<String, String>(reply);
        if (received.code == CommandClient.CMD_UNION) {
            out.put("code", params.get("code"));
        } else if (received.code == CommandClient.CMD_GAME_TASK_NOTIFY) {
            out.put("gameTaskId", params.get("gameTaskId"));
        }
        sendToGame(replyCode, out);
    }

    private void onJump(int jumpType, Map<String, String> params) throws RemoteException {
        Map<String, String> out = new HashMap<String, String>();
        switch (jumpType) {
            case 2:
                if (accountCallback != null) {
                    if (openId == null) {
                        accountCallback.loginCancel();
                    } else {
                        accountCallback.loginResult(openId, authToken, null);
                    }
                } else if (openId == null) {
                    sendToGame(CommandClient.HOST_LOGIN_CANCEL, out);
                } else {
                    out.put("openId", openId);
                    out.put("authToken", authToken);
                    out.put("accountType", accountType);
                    sendToGame(CommandClient.HOST_LOGIN_RESULT, out);
                }
                break;
            case 31:
                out.put("confirm", String.valueOf(exitConfirm));
                sendToGame(CommandClient.HOST_EXIT_RESULT, out);
                break;
            case 49:
                if (payChoice == null) {
                    break;
                }
                out.put("resultCode", String.valueOf(payChoice));
                out.put("openId", openId);
                out.put("cpAgreementNo", params.get("cpAgreementNo"));
                sendToGame(CommandClient.HOST_SIGN_RESULT, out);
                break;
            case 3:
            case 13:
            case 27:
            case 39:
            case 40:
            case 45:
                if (payChoice == null) {
                    break;
                }
                if (payCallback != null) {
                    answerCompatPay(jumpType, params);
                    break;
                }
                out.put("resultCode", String.valueOf(payChoice));
                out.put("transNo", params.get("transNo"));
                out.put("cpOrderNumber", params.get("cpOrderNumber"));
                out.put("productPrice", params.get("orderAmount"));
                sendToGame(CommandClient.HOST_PAY_RESULT, out);
                break;
            default:
                break;
        }
    }

    /** Old hosts name the order by the transNo they were given, else by the CP order number. */
    private void answerCompatPay(int jumpType, Map<String, String> params) throws RemoteException {
        String transNo = params.get("transNo") != null ? params.get("transNo") : params.get("cpOrderNumber");
        boolean paid = payChoice == 0;
        String resultCode = payChoice == -1 ? "6001" : String.valueOf(payChoice);
        String time = String.valueOf(System.currentTimeMillis());
        if (jumpType == 13) {
            payCallback.rechargeResult(transNo, paid, resultCode, params.get("orderAmount"), "0");
        } else if (jumpType == 27) {
            singlePayCallback.payResult(transNo, paid, resultCode, time, "0");
        } else {
            payCallback.payResult(transNo, paid, resultCode, time, "0");
        }
    }

    private static Map<String, String> parse(String data) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.isNull(key) ? null : json.optString(key));
            }
        } catch (Exception e) {
            params.put("error", String.valueOf(e));
        }
        return params;
    }
}
