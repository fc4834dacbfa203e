/*
 * Serves the SDK client calls on the device itself rather than through the manager. It does this
 * in three ways: with dialogs, toasts and web pages; through PayManager, WebManager and an
 * order-result handler; or by answering callbacks at once with fixed values. guestMode, set by the
 * caller before initSdk, decides how initSdk fills the inherited fields and whether login first
 * sends a start-login command. initSdk records startTime and sends a report, and exit later sends
 * a matching elapsed-time report. registerOrderResultEventHandler needs initSdk to have run, and
 * must come before queryOrderResult, which throws without it.
 */
package com.vivo.unionsdk.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.sdkplugin.order.OrderResultHandler;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.cmd.ClientStartLoginCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.manager.LoginCallback;
import com.vivo.unionsdk.manager.LoginHelper;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;
import com.vivo.unionsdk.web.AccountHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 这是一个本地客户端
 * 在本地提供各种服务
 *
 */

public class LocalClient extends BaseClient {


    /**
     * Null until registerOrderResultEventHandler runs; while it is null, queryOrderResult throws
     * and reportOrderComplete returns quietly.
     */
    private OrderResultHandler orderResultHandler;
    /**
     * Milliseconds recorded near the end of initSdk; exit subtracts it to report how long the
     * session ran.
     */
    private long startTime;
    /**
     * Read by initSdk, login and jumpTo; DispatchClient sets it to true before calling initSdk.
     */
    public boolean guestMode;


    /**
     * 展示退出框
     *
     * @param activity
     * @param exitCallback
     */
    @Override
    public void exit(final Activity activity, final VivoExitCallback exitCallback) {
        // Without an activity or a callback, no dialog is shown and nothing is reported.
        if (activity == null || exitCallback == null) {
            return;
        }
        // The dialog can only be closed through its two buttons, because both back-press cancel
        // and outside touches are turned off.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("确定要退出游戏吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        exitCallback.onExitCancel();
                    }
                })
                .setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        exitCallback.onExitConfirm();

                        // Once the game is told to exit, pay state is cleared and the elapsed-time
                        // report is sent.
                        PayManager.getInstance().clear();
                        // Example: startTime 1000 and a confirm at 61000 give value "60000"; the
                        // report's startTime entry holds the confirm time, not this field.
                        long time = (System.currentTimeMillis() - startTime);
                        Map<String, String> n109Params = new HashMap<>();
                        n109Params.put("startTime", String.valueOf(System.currentTimeMillis()));
                        n109Params.put("key", "109");
                        n109Params.put("value", String.valueOf(time));
                        ReportHelper.sendReport(n109Params, context, 1, context.getPackageName(), null);
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    @Override
    public void getRealNameInfo(final Activity activity, final VivoRealNameInfoCallback callback) {

        Map<String, String> paramsMap = new HashMap<String, String>();
        // loginResult is dereferenced without a null check, so AccountHelper must return a non-null
        // result. A missing openId fails at once without a network call.
        LoginResult loginResult = AccountHelper.getLoginResult(SdkConstants.ACCOUNT_TYPE);
        if (TextUtils.isEmpty(loginResult.getOpenId())) {
            callback.onGetRealNameInfoFailed();
            return;
        } else {
            paramsMap.put("openid", loginResult.getOpenId());
            paramsMap.put("vivotoken", loginResult.getVivoToken());
        }

        // Adds the common account parameters to the two login values already in the map before
        // sending the request.
        UrlHelpers.appendAccountGeneralParams(activity, paramsMap);
        HttpRequest.request("https://auth.example/realNameAuth/isAuthed", paramsMap, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                // The cast holds because the parser below only ever returns a RealNameResult.
                RealNameResult realNameResult = (RealNameResult) result;
                int age = realNameResult.getAge();
                //拿不到数据，认为仍未实名过
                if (realNameResult.isAuthed()) {
                    callback.onGetRealNameInfoSucc(true, age);
                } else {
                    callback.onGetRealNameInfoFailed();
                }
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                // A failed load reports the same failure as an account that is not authorized.
                callback.onGetRealNameInfoFailed();
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject obj) {
                RealNameResult result = new RealNameResult();
                result.setStat(JsonParser.getInt(obj, "stat"));
                result.setAge(JsonParser.getInt(obj, "age"));
                return result;
            }

            @Override
            protected boolean ignorResultCodeCheck() {
                return true;
            }
        });
    }

    @Override
    public void initSdk(Context context, String appId, Map<String, String> params,
                        SdkInitCallback sdkInitCallback, InitCallback initCallback) {
        // The guest path skips the base initialization, copies every argument into the inherited
        // fields and fills configInfo from params itself. The other path lets the base class do
        // that work and then sets context and appId again.
        if (guestMode) {
            this.context = context;
            this.appId = appId;
            this.params = params;
            this.sdkInitCallback = sdkInitCallback;
            this.initCallback = initCallback;
            configInfo.fromMap(params);
            configInfo.setInitCallback(initCallback);
        } else {
            super.initSdk(context, appId, params, sdkInitCallback, initCallback);
            this.context = context;
            this.appId = appId;
        }
        // Everything below, including startTime, is skipped in another process.
        if (otherProcess) {
            LOG.d("BaseClient", "ignore init for other process");
            return;
        }

        // WebManager gets the configuration filled above, and AccountManager gets the stored
        // context.
        WebManager.getInstance().init(context, configInfo);
        AccountManager.getInstance().init(this.context);

        startTime = System.currentTimeMillis();
        // Report keyed 108 with no value; the startTime recorded just above is what exit later
        // uses for its elapsed time.
        Map<String, String> n108Params = new HashMap<>();
        n108Params.put("startTime", String.valueOf(startTime));
        n108Params.put("key", "108");
        n108Params.put("value", "--");
        ReportHelper.sendReport(n108Params, context, 1, context.getPackageName(), null);
    }

    @Override
    public void jumpTo(VivoConstants.JumpType jumpType) {
        // Never jumps; only shows a toast whose text depends on guestMode.
        if (guestMode) {
            Toast.makeText(context, "游客模式暂不支持此功能", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "非Orbit手机暂不支持此功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void queryOrderResult(final String orderNumber) {
        // Fails fast, so a query is never posted without a handler.
        if (orderResultHandler == null) {
            throw new RuntimeException("Must call registerOrderResultEventHandler first");
        }
        // The query runs later on the UI thread, while the event below is reported from the
        // calling thread without waiting for the query.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                orderResultHandler.queryOrder(orderNumber, appId);
            }
        });
        ReportHelper.reportEvent(context, "9028", "1");
    }

    @Override
    public void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler) {
        // Checked before otherProcess, so calling this before initSdk throws even in another
        // process.
        if (this.context == null) {
            throw new RuntimeException("Must call initSdk first");
        }
        if (otherProcess) {
            return;
        }
        // Built with the stored context, not the context argument, and each call replaces the
        // previous handler.
        orderResultHandler = new OrderResultHandler(this.context, handler);
        // PayManager is enabled here, once the handler is in place.
        PayManager.getInstance().setEnabled(true);
    }


    @Override
    public void registerSecretaryHandler(Context context, SecretaryHandler callback) {
        // A null callback throws; a non-null one is told at once that the feature is off, with 4
        // as the second value, and the context argument is not used.
        if (callback == null) {
            throw new RuntimeException("SecretaryUnreadHandler not null");
        }
        callback.onSecretaryEnable(false, 4);
    }

    @Override
    public void reportOrderComplete(final List<String> orderNumberList, boolean isCheckRNInfo) {
        // Unlike queryOrderResult, a missing handler returns quietly here.
        if (orderResultHandler == null) {
            return;
        }
        // The reports are posted to the UI thread, while checkOrderResults below runs on the
        // calling thread.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                orderResultHandler.reportOrders(orderNumberList, appId);
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the numbers with commas: ["A1", "B2"] becomes "A1,B2", and an empty list gives an
        // empty string.
        for (int i = 0; i < orderNumberList.size(); i++) {
            stringBuilder.append(orderNumberList.get(i));
            if (i < orderNumberList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        boolean result = orderResultHandler.checkOrderResults(orderNumberList);
        // An empty joined string sends no event; otherwise the event carries "1" or "0" from
        // checkOrderResults plus the joined numbers.
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            ReportHelper.reportEvent(context, "9030", result ? "1" : "0", stringBuilder.toString());
        }
    }

    @Override
    @Deprecated
    public void fillRealNameInfo(Activity activity, FillRealNameCallback callback) {
        //do nothing
    }


    @Override
    public void login(final Activity activity) {
        // The whole login runs on a worker thread, so this method returns before login starts.
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                // In guest mode a start-login command is sent to the server, keyed by the package
                // name, before the login helper runs.
                if (guestMode){
                    CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), new ClientStartLoginCommand());
                }
                LoginHelper.getInstance(activity).login(new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // Only a successful login opens the web page and sends the report, and
                        // both run on the UI thread.
                        ThreadUtils.runOnUiThread(new SafetyTask() {
                            @Override
                            public void doTask() {
                                WebManager.getInstance().openWebPage(activity , "https://game.example/game-subaccount-login" , 0);
                                ReportHelper.reportEvent(activity, "196", "1");
                            }
                        });
                    }
                });
            }
        });
    }


    @Override
    public void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback, int  payType) {
        // Both pay entry points go straight to PayManager, and payNowV2 passes payType on.
        PayManager.getInstance().payByChannel(activity, payInfo, payCallback, payType);
    }

    @Override
    public void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback payCallback) {
        PayManager.getInstance().pay(activity, payInfo, payCallback);
    }

    @Override
    public void queryVibrateStatus(VibrateStatusCallback callback) {
        // Answered at once with the fixed status 3, without querying the device.
        callback.onReceivedVibrateStatus(3);
    }

    @Override
    public void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback payCallback) {
        // Fails every recharge at once with code -11 and null extra data.
        payCallback.onVivoPayResult(-11, null);
    }

    @Override
    public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        WebManager.getInstance().registerCallback(activity, callback);
    }

    @Override
    public void requestCommunityInfo(VivoCommunityCallback callback) {
        // Always reports no community info, with empty strings.
        callback.onCommunityResult(false, "", "");
    }

    /**
     * Holds the two fields parsed from the real-name response; both stay 0 unless set.
     */
    private static class RealNameResult extends DataResult {

        int stat;

        public int getAge() {
            return age;
        }

        public void setStat(int stat) {
            this.stat = stat;
        }

        int age;

        public void setAge(int age) {
            this.age = age;
        }

        /**
         * Authorized only when stat is 200 and age is not -1; any other stat, or an age of -1,
         * counts as not authorized.
         */
        public boolean isAuthed() {
            return stat == 200 && age != -1;
        }
    }
}
