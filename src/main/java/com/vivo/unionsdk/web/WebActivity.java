/*
 * Shows a web page inside a host Activity, on a full-screen WebView with an error overlay and a
 * thin progress bar, and loads the URL from params only after a host allow-list check. onCreate
 * sets the order: layout, WebView settings and clients, page type, then the first load. Each
 * network navigation is checked, and the last accepted URL is kept in lastTrustedUrl. Every
 * JsBridge method except close rechecks that URL before it acts on login, payment, cookie or
 * process requests from page script. On destroy, handleExit reports a missing login or finishes a
 * pending payment, depending on pageType, and then the WebView is torn down.
 */
package com.vivo.unionsdk.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.sdkplugin.PluginManager;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.manager.LoginManager;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.report.ReportSender;
import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.DensityUtil;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the host Activity and a parameter map, and draws its UI into that host through
 * activity.setContentView.
 */
public class WebActivity extends BaseActivity {

    private static final String TAG = "WebActivity";
    private WebView webView = null;
    private TextView errorView;
    private ProgressBar progressBar;
    /**
     * Volatile because it is written on the UI thread, by navigation and loadPageUrl, and read by
     * JsBridge methods, which WebView calls on its own background thread.
     */
    private volatile String lastTrustedUrl;
    /**
     * The first-load URL with from=native already appended; onVivoAccountLogout reuses it to
     * resync cookies.
     */
    private String currentUrl;
    /**
     * Set from the JavaScript bridge thread and read in handleExit on the UI thread, hence atomic.
     */
    private AtomicBoolean accountLoggedIn = new AtomicBoolean(false);
    /**
     * Stays -1 when the pageType param is absent or not numeric; handleExit treats 0 as the login
     * flow and 1 as the payment flow.
     */
    private int pageType = -1;
    /**
     * Set by JsBridge.clearHistory when its argument is not 0, and consumed once by the next
     * doUpdateVisitedHistory.
     */
    private boolean needClearHistory;
    /**
     * Parsed from params; when true, a back press with no WebView history left kills the process.
     */
    private boolean forceKillGame = false;

    public WebActivity(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    /**
     * 页面销毁时：登录页未登录则回调登录失败，支付页则关闭待处理的支付弹窗
     */
    private void handleExit() {
        // A login failure (code 1) is reported only if no login arrived through the bridge and the
        // host is really finishing.
        if (pageType == 0) {
            if (!accountLoggedIn.get() && activity.isFinishing()) {
                WebManager.getInstance().onLoginResult(1, null, -1);
            }
        } else if (pageType == 1) {
            if (PayManager.getInstance().isPaying()) {
                PayManager.getInstance().onPayFinished(activity);
            }
        }
    }

    private void initLayout() {
        // ADJUST_RESIZE shrinks the window for the soft keyboard, so inputs in the page are not
        // hidden behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout mainLayout = new RelativeLayout(activity);
        webView = new WebView(activity);
        mainLayout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorView = new TextView(activity);
        RelativeLayout.LayoutParams errorLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        errorLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.addView(errorView, errorLP);
        errorView.setText("请检查网络或稍后再试");
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        // While the error overlay is visible, every touch is consumed, and a release hides the
        // overlay and reloads. Otherwise it returns false, so the WebView handles touches
        // normally.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (errorView.getVisibility() != View.VISIBLE)
                    return false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    errorView.setVisibility(View.GONE);
                    if (webView != null)
                        webView.reload();
                }
                return true;
            }
        });
        // Added last, so the 2dp horizontal bar draws on top of the WebView at the top edge.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 2.0f));
        mainLayout.addView(progressBar, progressBarLP);
        activity.setContentView(mainLayout);
    }

    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        // Required for the AppWebClient bridge that loadPageUrl attaches.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        webSettings.setDomStorageEnabled(true);
        //不让webview保存账户密码
        webSettings.setSavePassword(false);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 是否显示水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 是否显示垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        // Removing these interface names makes sure page script cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // 禁用 无障碍 功能
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Runs after the new entry is recorded, so clearing here drops every page before
                // it and back cannot return there. The flag is reset first, so there is only one
                // clear per request.
                if (needClearHistory && null != webView) {
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.d(TAG, "onPageFinished" + url);
                // hide the progress bar if done
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only logs; navigation and the error overlay are left unchanged.
                super.onReceivedError(view, request, error);
                LOG.d(TAG, "onReceivedError, don not deal");
                try {
                    if (null != error) {
                        // getErrorCode and getDescription on WebResourceError exist from API 23,
                        // hence the M check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            LOG.e(TAG, "onReceivedError, error = " + error.getErrorCode() + ", msg = " + error.getDescription());
                        }
                    }
                    if (null != request) {
                        LOG.e(TAG, "onReceivedError, request = " + request.getUrl());
                    }
                } catch (Throwable t) {
                    LOG.e(TAG, "onReceivedError", t);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                LOG.d(TAG, "shouldOverrideUrlLoading：" + url);
                if (URLUtil.isNetworkUrl(url)) {
                    if(!DomainChecker.isTrustedDomain(url)) {
                        LOG.e(TAG, "shouldOverrideUrlLoading, not trust domain, refuse accessing..");
                        return true;
                    }
                    // Updated before the load starts, so bridge calls from the new page pass the
                    // isTrustedUrl check on lastTrustedUrl.
                    lastTrustedUrl = url;
                    String lastUrl = view.getUrl();
                    LOG.d(TAG, "lastUrl=" + lastUrl);
                    // On the very first navigation there is no current page, so there is no
                    // Referer to send.
                    if (TextUtils.isEmpty(lastUrl)) {
                        view.loadUrl(url);
                    } else {
                        Map<String, String> headers = new HashMap<String, String>();
                        try {
                            // The Referer is the current page URL after UrlHelpers.getPureUrl; if
                            // building it throws, the URL is loaded without headers.
                            headers.put("Referer", UrlHelpers.getPureUrl(view.getUrl()));
                            view.loadUrl(url, headers);
                        } catch (Exception e) {
                            LOG.d(TAG, "append referer exception", e);
                            view.loadUrl(url);
                        }
                    }
                    return true;
                } else {
                    try {
                        // For example, a non-http link opens in whatever app handles it; when no
                        // app does, startActivity throws and the failure is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LOG.d(TAG, e.getMessage());
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Update the progress bar with page loading progress
                progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads are handed to an external browser. If the download URL became the
                // current page, going back makes the WebView leave it.
                Helpers.openByBrowser(activity, url);
                if (TextUtils.equals(url, webView.getUrl())) {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * The JsBridge is attached only for a URL that passes isTrustedUrl; otherwise any earlier
     * bridge is removed and nothing loads. Cookies are synced before loadUrl so that the first
     * request carries them.
     */
    protected void loadPageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isTrustedUrl(url)) {
            if (null != webView) {
                webView.removeJavascriptInterface("AppWebClient");
            }
            return;
        }
        if (null != webView) {
            webView.addJavascriptInterface(new JsBridge(), "AppWebClient");
            Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("from", "native");
            url = UrlHelpers.appendParams(url, urlParams);
            currentUrl = url;
            CookieShareManager.syncCookies(activity, url);
            lastTrustedUrl = url;
            webView.loadUrl(url);
        }
    }

    /**
     * Order matters: WebView history is walked back first, then forceKillGame may end the process,
     * then the login page may block closing. Returning true means the press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (forceKillGame){
            Helpers.killCurrentProcess();
        }

        // 拦截返回键
        if(pageType == 0){
            // Example: pageType 0, Helpers.isVivoMobile() true and a stored flag of "0" return
            // true, so the login page stays open; a stored "1" lets it close.
            if (Helpers.isVivoMobile() && !Objects.equals(AppStateStore.getInstance(activity).getString("enable_back_h5_login", "0"), "1")) {
                    // 未开启h5盒子时屏蔽返回键，阻止页面关闭
                    return  true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // requestWindowFeature must run before setContentView, which initLayout calls, or Android
        // throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        initLayout();
        initWebView();
        setPageType(params.get("pageType"));
        loadPageUrl(params.get("webUrl"));
        if (!TextUtils.isEmpty(params.get("forceKillGame"))){
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other
            // non-empty value sets false.
            forceKillGame = Boolean.parseBoolean(params.get("forceKillGame"));
        }
    }

    @Override
    protected void onDestroy() {
        // Runs first, while isFinishing and the login flag still show the state at exit.
        handleExit();
        try {
            if (null != webView) {
                //先clear，再remove view，最后销毁
                webView.clearHistory();
                webView.removeAllViews();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            LOG.d(TAG, "onDestroy", e);
        }

        super.onDestroy();
    }

    @Override
    protected void lockScreenOrientation() {
        //锁死屏幕
        try {
            // The setter is called only when the orientation differs, so an already-portrait host
            // is left as it is.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            LOG.e(TAG, "lockScreenOrientation exception:" + e.getMessage());
        }
    }

    private boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }

        final String[] trustedWhiteList = DomainChecker.TRUSTED_DOMAINS;
        Uri uri = Uri.parse(url);
        if (uri.getUserInfo() != null) {
            return false;
        }
        String host = uri.getHost();
        LOG.d(TAG, "[+]real url host is: " + host);
        //包含"\"特殊符号
        if (host.contains("\\")) {
            return false;
        }

        for (int i = 0; i < trustedWhiteList.length; ++i) {
            // The host gets a leading dot and is matched by suffix. With an entry ".example.com",
            // host pay.example.com becomes ".pay.example.com" and matches, while badexample.com
            // becomes ".badexample.com" and does not.
            if (("." + host).endsWith(trustedWhiteList[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blank or non-numeric input leaves pageType unchanged, for example "abc" keeps -1, while "0"
     * gives 0.
     */
    private void setPageType(String pageType) {
        try {
            if (!TextUtils.isEmpty(pageType)) {
                this.pageType = Integer.valueOf(pageType);
            }
        } catch (NumberFormatException e) {
            LOG.i(TAG, e.toString());
        }
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9527 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * Exposed to page script as AppWebClient. Its methods run on WebView's JavaScript thread, so
     * UI work is posted through ThreadUtils.runOnUiThread or webView.post, and throwables are
     * caught instead of reaching WebView.
     */
    class JsBridge {
        @JavascriptInterface
        public void close() {
            closePage();
        }

        @JavascriptInterface
        public String getFingerCode() {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return "";
                }
                return UnionManager.getInstance().getOpenId();
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
                return "";
            }
        }

        @JavascriptInterface
        public void onPayResult(int code, String data, String signature) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                PayManager.getInstance().onPayResult(code, data, signature);
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
            }
        }

        @JavascriptInterface
        public void onVivoAccountLogin(final String data) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                accountLoggedIn.set(true);

                final String token = CookieShareManager.extractToken(data);
                final LoginResult accountInfo = CookieShareManager.parseLoginResult(data);

                LoginResult cachedAccountInfo = AccountManager.getInstance().getAccount(packageName);
                // A missing config value defaults to "true", so blocking is on unless it is set to
                // something else.
                boolean hasLoginLimit = TextUtils.equals(ConfigManager.getInstance().getString("accountBlockSwitch", "true"), "true");
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("key", "2014");
                if (cachedAccountInfo == null) {
                    // With no cached account, only the new openId is reported. Example: cached A
                    // and new B report current_openid A, block_openid B and not_same 1.
                    reportMap.put("current_openid", accountInfo.getOpenId());
                } else {
                    reportMap.put("current_openid", cachedAccountInfo.getOpenId());
                    reportMap.put("block_openid", accountInfo.getOpenId());
                    if (!TextUtils.equals(cachedAccountInfo.getOpenId(), accountInfo.getOpenId())) {
                        reportMap.put("not_same", "1");
                    }
                }
                reportMap.put("judgeSwitch", String.valueOf(hasLoginLimit));
                ReportHelper.sendReport(reportMap, activity);
                if (hasLoginLimit && cachedAccountInfo != null &&
                        !TextUtils.equals(cachedAccountInfo.getOpenId(), accountInfo.getOpenId())) {
                    LOG.e(TAG, "account not same, finish");
                    ThreadUtils.runOnUiThread(new SafetyTask() {
                        @Override
                        public void doTask() {
                            Toast.makeText(activity, "当前已有账号在登，如需切换账号请重启游戏", Toast.LENGTH_SHORT).show();
                            closePage();
                        }
                    });
                    return;
                }

                WebManager.getInstance().setAccountInfo(accountInfo);
                AccountManager.getInstance().saveAccount(packageName, accountInfo, null);

                ThreadUtils.runOnUiThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        WebManager.getInstance().onLoginResult(0, accountInfo, -1);
                        PayManager.getInstance().loadUserInfo(data);
                        closePage();
                    }
                });

                ThreadUtils.runOnWorkerThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        LoginManager.getInstance(activity).handleLogin(accountInfo, token);
                    }
                });

            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
            }

        }

        @JavascriptInterface
        public void onVivoAccountLogout(final int isSwitch) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                //清理所有cookie后重新同步
                if (isSwitch == 1) {
                    clearAllCookie();
                    if (null != webView) {
                        CookieShareManager.syncCookies(activity, currentUrl);
                    }
                }
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
            }
        }

        @JavascriptInterface
        public void restartPay(String cpt, String orderToken) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                LOG.d(TAG, "restartPay, cpt=" + cpt + ", t=" + orderToken);
                PayManager.getInstance().resumePay(activity);
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
            }
        }

        @JavascriptInterface
        public void clearHistory(final int when) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                if (when == 0) {
                    if (null != webView) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    webView.clearHistory();
                                } catch (Throwable t) {
                                    //do nothing;
                                }
                            }
                        });
                    }
                } else {
                    needClearHistory = true;
                }
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
            }
        }

        @JavascriptInterface
        public void clearAllCookie() {
            try {
                LOG.e("CookieShareManager", "clearAllCookie!!!");
                //此函数是一个非常高危的调用，被人恶意调用会导致所有Cookie被清理，要加强防护
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                CookieShareManager.clearAllCookie();
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
            }
        }

        @JavascriptInterface
        public String getAscribeParams() {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return "";
                }
                return ReportSender.getInstance(activity).getAscribeParams();
            } catch (Throwable t) {
            }
            return "";
        }

        @JavascriptInterface
        public void addAccountSecretParam(String value) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                CookieShareManager.addSecretParam(activity, value);
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t,true);
            }
        }

        @JavascriptInterface
        public void forceKillGame(){
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                Helpers.killCurrentProcess();
            } catch (Throwable t){
                StabilityMonitor.getInstance().report(t,true);
            }
        }

        @JavascriptInterface
        public void doAntiAddiction(String result, boolean isFilled) {
            // Logged before the trust check, so calls from untrusted pages are logged too.
            LOG.i(TAG, "doAntiAddiction");
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    return;
                }
                PluginManager.getInstance().doAntiAddiction(activity.getApplicationContext(), result, isFilled);
            } catch (Throwable t) {
                StabilityMonitor.getInstance().report(t, true);
            }

        }
    }
}
