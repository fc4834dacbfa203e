// Stand-in for the ad network SDK's banner listener (the real SDK is not available here).
package com.vivo.mobilead.unified.banner;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoBannerAdListener {
    void onAdClose();

    void onAdFailed(VivoAdError error);

    void onAdReady(View adView);

    void onAdClick();

    void onAdShow();
}
