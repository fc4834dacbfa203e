// Stand-in for the ad network SDK's reward video ad: loads fill and videos play to their end unless
// a test's own call on AdStandIn says otherwise.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdStandIn;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean ready;
    private boolean destroyed;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        AdStandIn.load(AdStandIn.REWARD, () -> {
            if (destroyed) {
                return;
            }
            ready = true;
            listener.onAdReady();
            if (mediaListener != null) {
                mediaListener.onVideoCached();
            }
        }, listener::onAdFailed);
    }

    public void showAd(Activity activity) {
        if (!ready || destroyed) {
            return;
        }
        ready = false;
        boolean early = AdStandIn.endsEarly(AdStandIn.REWARD);
        // Show, reward and close all fire in one main-thread post, unlike the SDK, which plays a
        // real video between them.
        AdStandIn.post(() -> {
            listener.onAdShow();
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
            if (!early) {
                listener.onRewardVerify();
                if (mediaListener != null) {
                    mediaListener.onVideoCompletion();
                }
            }
            listener.onAdClose();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
