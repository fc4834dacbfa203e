// Stand-in for the ad network SDK's interstitial listener (the real SDK is not available here).
package com.vivo.mobilead.unified.interstitial;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoInterstitialAdListener {
    void onAdClose();

    void onAdFailed(VivoAdError error);

    void onAdReady();

    void onAdShow();

    void onAdClick();
}
