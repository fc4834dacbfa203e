/*
 * Builds analytics and payment report parameter maps and forwards them through ReportSender.
 * reportEvent turns a key and varargs into a "key" entry plus numbered "customN" entries.
 * sendReport then adds the package name, the client app type and the logged-in account from
 * AccountManager, and its overloads end in ReportSender.send. reportPayment assembles payment
 * fields, submits them to the sender and also posts them to the report URL. The response callback
 * then emits a follow-up event through reportEvent carrying a success flag and a detail string.
 */
package com.vivo.unionsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.NetworkUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportHelper {

  /**
   * Only obtains the ReportSender instance, so the sender is created with this context before any
   * report goes out.
   */
  public static void init(Context context) {
    ReportSender.getInstance(context);
  }

  public static void reportEvent(Context context, String key ,String...args) {
    // An empty key or a null context drops the event silently; the guard matters because
    // sendReport dereferences the context right away.
    if (TextUtils.isEmpty(key) || context == null) {
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("key", key);
    // Numbering is 1-based, so args ("a", "b") yield custom1=a and custom2=b.
    for (int j = 1; j <= args.length; j++) {
      params.put("custom" + j, args[j-1]);
    }
    sendReport(params, context);
  }

  public static void sendReport(Map<String, String> params, Context context) {
    String accountToken = null;
    String accountId = null;
    String pkgName = context.getPackageName();
    // With no login result for this package, the account id and token stay null and the report is
    // still sent.
    LoginResult loginResult = AccountManager.getInstance().getLoginResult(pkgName);
    if (loginResult != null) {
      accountId = loginResult.getAccountId();
      accountToken = loginResult.getAccountToken();
    }
    sendReport(params, context, UnionManager.getClientAppType(context, pkgName), pkgName,
        accountId, accountToken, true);
  }

  public static void sendReport(Map<String, String> params, Context context,
      int appType, String pkgName, String accountId) {
    // Routes through the boolean overload, so the account id is forwarded but the token reaches
    // the sender as null.
    sendReport(params, context, appType, pkgName, accountId, true);
  }

  public static void sendReport(Map<String, String> params, Context context,
      int appType, String pkgName, String accountId, String accountToken) {
    sendReport(params, context, appType, pkgName, accountId, accountToken,
        true);
  }

  /**
   * This overload passes a null account token to the sender.
   */
  public static void sendReport(Map<String, String> params, Context context,
      int appType, String pkgName, String accountId, boolean withDeviceInfo) {
    ReportSender.send(params, context, appType, pkgName, accountId, null,
        withDeviceInfo);
  }

  public static void sendReport(Map<String, String> params, Context context,
      int appType, String pkgName, String accountId, String accountToken,
      boolean withDeviceInfo) {
    ReportSender
        .send(params, context, appType, pkgName, accountId, accountToken,
            withDeviceInfo);
  }

  public static void reportStatistics(Map<String, String> params, Context context) {
    sendReport(params, context);
  }

  public static void reportStub(Context paramContext, String paramString) {
  }

  public static void reportPayment(final Context context, VivoPayInfo vivoPayInfo) {
    HashMap<String,String> hashMap = new HashMap<String, String>();
    ReportSender.addCommonParams(hashMap,context,false);
    hashMap.put("model", Device.getProductName());
    hashMap.put("version","1.0.0");
    hashMap.put("appid", vivoPayInfo.getAppId());
    if(!TextUtils.isEmpty(vivoPayInfo.getTransNo())){
      hashMap.put("orderNumber",vivoPayInfo.getTransNo());
    }
    if(!TextUtils.isEmpty(vivoPayInfo.getCpOrderNo())){
      hashMap.put("cpOrderNumber",vivoPayInfo.getCpOrderNo());
    }
    hashMap.put("channelInfo", ChannelInfoManager.getInstance().getChannelInfo());
    hashMap.put("sdkversion", "4.9.2.0");
    // The map is filled completely before this call, so the submitted map and the direct post
    // below carry the same fields.
    ReportSender.getInstance(context).submit(hashMap);
    HttpRequest.post(SdkConstants.REPORT_URL,hashMap,new DataLoadListener(){
      @Override
      public void onDataLoadSucceeded(DataResult dataResult) {
        // Success needs both a parsed result and respCode 200; on success the channel info, not
        // the server message, becomes the event detail.
        if(dataResult != null && dataResult.getRespCode() == 200){
          //上报支付结果
          reportPayResult(context, true, ChannelInfoManager.getInstance().getChannelInfo());
        }else {
          //上报支付结果
          reportPayResult(context, false, dataResult == null ? "" : dataResult.getMsg());
        }
      }

      @Override
      public void onDataLoadFailed(DataLoadError dataLoadError) {
        // A transport failure is reported as result "0" with the error message as its detail.
        reportPayResult(context, false, dataLoadError.getMessage());
      }
    }, new ResponseParser() {
      @Override
      protected DataResult parseData(JSONObject json) {
        try {
          DataResult result = null;
          // A null JSON yields a null result, which the success callback treats as a failure with
          // an empty detail.
          if (json != null) {
            result = new DataResult();
            if (json.has("respMsg")) {
              result.setMsg(json.getString("respMsg"));
            }
            if (json.has("respCode")) {
              result.setRespCode(json.getInt("respCode"));
            }
          }
          return result;
        } catch (Throwable throwable) {
          // A JSONException from getString or getInt escapes as is rather than wrapped; the throw
          // keyword only satisfies the compiler, because sneakyThrow never returns.
          throw sneakyThrow(throwable);
        }
      }

      // Rethrows checked exceptions without declaring them
      @SuppressWarnings("unchecked")
      private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    });
  }

  private static void reportPayResult(final Context context, boolean result, String desc){
    try{
      // The arguments become custom1 to custom4: app version name, "1" or "0", description and
      // connection type. Any exception, including one from the version lookup, is swallowed so the
      // payment callback never fails because of this report.
      reportEvent(context,"9043",Helpers.getAppVersionName(context,context.getPackageName()),result?"1":"0",desc,NetworkUnit.getConnectionType(context));
    }catch (Exception ignored){}
  }
}
