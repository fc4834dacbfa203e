/*
 * Wraps the SDK feed load listener, reporting each load through ReportUtil and handing the caller
 * FeedAdWrapper objects in place of the raw feed ads.
 */
package com.ae.i.k.t.a.listener;

import com.ae.i.k.t.a.express.FeedAdWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.vivo.mobilead.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedAdListenerWrapper extends AdListenerBase implements TTAdNative.FeedAdListener {
    private TTAdNative.FeedAdListener listener;

    public FeedAdListenerWrapper(TTAdNative.FeedAdListener listener, String providerId, int adType) {
        super(providerId, adType);
        this.listener = listener;
    }

    @Override
    public void onError(int code, String msg) {
        if(listener != null){
            listener.onError(code, msg);
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        // The response report runs whether or not a listener is set; onError sends no report.
        ReportUtil.reportTTAdResponse(providerId, adType);

        // The caller never receives null here: input [a, null] becomes [FeedAdWrapper(a), null],
        // and null input becomes [].
        List<TTFeedAd> result = new ArrayList<>();
        if(list != null && !list.isEmpty()){
            for (TTFeedAd ad: list ) {
                result.add( ad == null ? null : new FeedAdWrapper(ad, providerId, adType));
            }
        }

        if(listener != null){
            listener.onFeedAdLoad(result);
        }

    }
}
