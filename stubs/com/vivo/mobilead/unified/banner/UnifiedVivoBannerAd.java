// Stand-in for the ad network SDK's banner ad: a load fills with a plain placeholder view that
// reports its show when attached and stays until a test's own call clicks or closes it.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdStandIn;

public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final UnifiedVivoBannerAdListener listener;
    private View view;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        AdStandIn.load(AdStandIn.BANNER, () -> {
            view = new View(activity);
            view.setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
            view.setMinimumHeight(150);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    AdStandIn.onScreen(AdStandIn.BANNER, listener::onAdClick, listener::onAdClose);
                    listener.onAdShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    AdStandIn.onScreen(AdStandIn.BANNER, null, null);
                }
            });
            listener.onAdReady(view);
        }, listener::onAdFailed);
    }

    public void destroy() {
        view = null;
    }
}
