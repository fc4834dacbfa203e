package com.vivo.unionsdk.web;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The hosts WebActivity lets a page navigate to: the same trusted domains WebActivity checks
 * before it loads a page or answers a JS call.
 */
class DomainChecker {
    static final String[] TRUSTED_DOMAINS = new String[]{".portal-cn.example", ".portal.example", ".game.example", ".pay.vendor.example"};

    static boolean isTrustedDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (uri.getUserInfo() != null || host == null || host.contains("\\")) {
            return false;
        }
        for (String domain : TRUSTED_DOMAINS) {
            if (("." + host).endsWith(domain)) {
                return true;
            }
        }
        return false;
    }
}
