/*
 * Checks that analytics events, statistics and payment records reach the report endpoint of the
 * base class's web fake with their key and the expected fields. The web fake sends requests
 * asynchronously, so each check waits for the Nth request with a key before reading its params.
 * Account fields come from whatever login AccountManager has saved. A payment is posted twice and
 * then followed by a 9043 result report. The value of that result report's custom2 depends on
 * whether the server accepted the payment.
 */
package com.vivo.unionsdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import standin.UnionWebServices.Request;

public class ReportTest extends UnionTestBase {

    /**
     * Waits until more than index reports carry the key, so index 1 means the second such report.
     */
    private Map<String, String> report(String key, int index) throws Exception {
        waitFor(() -> paramsOf(key).size() > index);
        return paramsOf(key).get(index);
    }

    private List<Map<String, String>> paramsOf(String key) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Request request : reports(key)) {
            found.add(request.params);
        }
        return found;
    }

    @Test
    public void eventsAndStatisticsReachTheReportServiceWithTheirKeyAndParams() throws Exception {
        // The two trailing arguments land in custom1 and custom2. Before any init the appType is
        // "-1", and with no saved login there is no accountId.
        ReportHelper.reportEvent(app, "9028", "0", "x");
        Map<String, String> event = report("9028", 0);
        assertEquals("0", event.get("custom1"));
        assertEquals("x", event.get("custom2"));
        assertEquals(app.getPackageName(), event.get("pkgName"));
        assertEquals("4920", event.get("sdkVersion"));
        assertEquals("-1", event.get("appType"));
        assertNull(event.get("accountId"));
        assertEquals("robolectric", event.get("model"));

        // Statistics sent after this login pick up accountid a1 and accounttoken t1 from the saved
        // result.
        AccountManager.getInstance().saveLoginResult(app.getPackageName(), LoginResult.fromJson(
                new JSONObject().put("openid", "o1").put("accountid", "a1").put("accounttoken", "t1")), null);
        Map<String, String> stat = new HashMap<>();
        stat.put("key", "2001");
        stat.put("value", "v");
        ReportHelper.reportStatistics(stat, app);
        Map<String, String> sent = report("2001", 0);
        assertEquals("v", sent.get("value"));
        assertEquals("a1", sent.get("accountId"));
        assertEquals("t1", sent.get("accountToken"));

        // Here appType and account are given explicitly, "3" and "a2". With the last argument
        // false the report carries no model.
        ReportHelper.sendReport(stat, app, 3, "com.other", "a2", false);
        Map<String, String> bare = report("2001", 1);
        assertEquals("3", bare.get("appType"));
        assertEquals("a2", bare.get("accountId"));
        assertNull(bare.get("model"));
    }

    @Test
    public void paymentIsSentTwiceAndItsResultReported() throws Exception {
        VivoPayInfo payInfo = new VivoPayInfo.Builder().setAppId("app1").setCpOrderNo("cp1").setTransNo("tn1")
                .setOrderAmount("100").setProductName("p").build();
        ReportHelper.reportPayment(app, payInfo);
        Map<String, String> result = report("9043", 0);
        assertEquals("1", result.get("custom2"));
        List<Request> all = web.requestsTo("/union/report");
        int payments = 0;
        for (Request request : all) {
            if ("cp1".equals(request.params.get("cpOrderNumber"))) {
                assertEquals("tn1", request.params.get("orderNumber"));
                assertEquals("app1", request.params.get("appid"));
                assertEquals("4.9.2.0", request.params.get("sdkversion"));
                payments++;
            }
        }
        assertEquals(2, payments);

        // With the server failing, the second 9043 result report has custom2 "0" instead of "1".
        web.failStatus = 500;
        ReportHelper.reportPayment(app, payInfo);
        assertEquals("0", report("9043", 1).get("custom2"));
    }
}
