package com.vivo.sdkplugin.missorder;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asks the union order service for the game's orders and hands them to the game's handler on the
 * UI thread. The request carries pkgName, the signed-in openid and vivotoken, appId when known,
 * cpOrderNumbers (comma-joined; none asks for every unfinished order) and complete=1 when the game
 * reports the orders delivered. The answer is {"stat":200,"data":[{"transNo", "cpOrderNumber",
 * "productPrice", "resultCode"}, ...]}. A failed request reaches the handler not at all.
 */
public class MissOrderClient {
    private static final String TAG = "MissOrderClient";
    private static final String URL_QUERY_ORDERS = "https://order.example/order/queryOrders";

    protected final Context context;
    private final MissOrderEventHandler handler;
    /** Order numbers the service has returned so far. */
    private final Set<String> knownOrders = Collections.synchronizedSet(new HashSet<String>());

    public MissOrderClient(Context context, MissOrderEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void queryAll() {
        query(null, null, false);
    }

    public void queryOrder(String cpOrderNo) {
        query(null, Collections.singletonList(cpOrderNo), false);
    }

    /**
     * Reports the orders as delivered and hands back their state.
     */
    public void queryOrders(List<String> cpOrderNos) {
        query(null, cpOrderNos, true);
    }

    /**
     * True when every order number was already returned by an earlier answer.
     */
    public boolean checkOrders(List<String> cpOrderNos) {
        // An empty list gives true and a null list throws. The set only grows, so an order
        // returned once stays known for this client's life.
        return knownOrders.containsAll(cpOrderNos);
    }

    protected void query(String appId, List<String> cpOrderNos, boolean complete) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkgName", context.getPackageName());
        LoginResult login = AccountManager.getInstance().getLoginResult(context.getPackageName());
        // Without a login result the request goes out with no openid or vivotoken.
        if (login != null) {
            params.put("openid", login.getOpenId());
            params.put("vivotoken", login.getToken());
        }
        if (!TextUtils.isEmpty(appId)) {
            params.put("appId", appId);
        }
        // A null or empty list leaves the parameter out, which asks the service for every
        // unfinished order.
        if (cpOrderNos != null && !cpOrderNos.isEmpty()) {
            params.put("cpOrderNumbers", TextUtils.join(",", cpOrderNos));
        }
        if (complete) {
            params.put("complete", "1");
        }
        HttpRequest.request(URL_QUERY_ORDERS, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                @SuppressWarnings("unchecked")
                final List<OrderResultInfo> orders = (List<OrderResultInfo>) result.getData();
                for (OrderResultInfo order : orders) {
                    // Recorded before the UI task is posted, so checkOrders already counts these
                    // orders by the time the handler sees them.
                    knownOrders.add(order.getCpOrderNumber());
                }
                // The handler gets the same list the parser built, which may be empty.
                ThreadUtils.runOnUiThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        handler.process(orders);
                    }
                });
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.e(TAG, "query orders failed: " + error.getMessage());
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject json) {
                List<OrderResultInfo> orders = new ArrayList<OrderResultInfo>();
                // A missing or non-array data field gives an empty list rather than a failure.
                JSONArray array = json != null ? json.optJSONArray("data") : null;
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped without notice.
                    if (item != null) {
                        // Absent text fields become empty strings and an absent resultCode becomes
                        // 0, so such an order still reaches the handler and the known set.
                        orders.add(new OrderResultInfo.Builder()
                                .transNo(item.optString("transNo"))
                                .cpOrderNumber(item.optString("cpOrderNumber"))
                                .productPrice(item.optString("productPrice"))
                                .resultCode(item.optInt("resultCode"))
                                .build());
                    }
                }
                DataResult result = new DataResult();
                result.setData(orders);
                return result;
            }
        });
    }
}
