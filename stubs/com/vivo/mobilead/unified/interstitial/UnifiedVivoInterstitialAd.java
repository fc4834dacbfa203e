// Stand-in for the ad network SDK's interstitial ad: loads fill and a shown ad runs to its close
// unless a test's own call on AdStandIn says otherwise.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdStandIn;

public class UnifiedVivoInterstitialAd {
    private final UnifiedVivoInterstitialAdListener listener;
    private boolean ready;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdStandIn.load(AdStandIn.INTERSTITIAL, () -> {
            ready = true;
            listener.onAdReady();
        }, listener::onAdFailed);
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        AdStandIn.endsEarly(AdStandIn.INTERSTITIAL);
        AdStandIn.post(() -> {
            listener.onAdShow();
            listener.onAdClose();
        });
    }
}
