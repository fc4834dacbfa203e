package com.vivo.unionsdk.dynamic.client.hook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.unionsdk.JumpPageManager;
import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.web.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The Activity that hosts the SDK's own pages, opened by the unionsdk://union.example/openjump link
 * (cmd.JumpUtils). The intent's string extras are the page's params; j_type picks the page: 1001 is
 * a web page (web.WebActivity), 1005 the notice that the account is frozen (opened by the freeze
 * monitor, which checks it is open so it shows once). A jump type with no page here closes at
 * once. The page gets this Activity's lifecycle, back key and permission results, and is reported
 * open to JumpPageManager (under the "pkgName" extra) until it is destroyed.
 */
public class PluginActivity extends Activity {
    private static final String TAG = "PluginActivity";
    private BaseActivity page;
    private String pagePkgName;
    private int jumpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = readParams(getIntent());
        // -1 when j_type is missing or unreadable, so no page matches and the Activity closes.
        jumpType = Helpers.stringToInt(params.get("j_type"), -1);
        if (jumpType == 1001) {
            page = new WebActivity(this, params);
        } else if (jumpType == 1005) {
            page = new BaseActivity(this, params) {
                @Override
                protected void onCreate() {
                    super.onCreate();
                    TextView notice = new TextView(activity);
                    notice.setText("账号已被冻结");
                    notice.setGravity(Gravity.CENTER);
                    activity.setContentView(notice);
                }
            };
        }
        // Closes without reporting to JumpPageManager, so a page that never opened is never
        // reported closed.
        if (page == null) {
            LOG.e(TAG, "onCreate, no page for j_type " + jumpType);
            finish();
            return;
        }
        // Without a pkgName extra the page counts as this app's own.
        pagePkgName = TextUtils.isEmpty(params.get("pkgName")) ? getPackageName() : params.get("pkgName");
        // Reported open before the page is created; onDestroy reports it closed under the same
        // name and type.
        JumpPageManager.getInstance().onPageOpened(pagePkgName, jumpType);
        page.performCreate();
    }

    private static Map<String, String> readParams(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Extras of other types are dropped, so every page param has to arrive as a string
                // extra.
                if (value instanceof String) {
                    params.put(key, (String) value);
                }
            }
        }
        return params;
    }

    @Override
    public void onBackPressed() {
        // The page sees the back key first; true means it handled the key and the Activity stays
        // open.
        if (page != null && page.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (page != null) {
            page.performRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // page is null for an unknown jump type, so there is no close to report.
        if (page != null) {
            page.performDestroy();
            JumpPageManager.getInstance().onPageClosed(pagePkgName, jumpType);
            // Cleared so later callbacks no longer reach the destroyed page.
            page = null;
        }
        super.onDestroy();
    }
}
