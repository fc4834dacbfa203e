/*
 * Wraps an SDK native express ad so that clicks and exposures are reported through ReportUtil,
 * while the other TTNativeExpressAd calls pass straight to ad. The constructor installs an
 * InteractionListenerAdapter as the ad's express interaction listener. Both
 * setExpressInteractionListener overloads then store the caller's listener inside that adapter
 * instead of replacing it on the ad. The SDK therefore calls the adapter, which reports the event
 * and then forwards it to whatever listener the caller set.
 */
package com.ae.i.k.t.a.express;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.vivo.mobilead.util.ReportUtil;

import java.util.Map;

import org.json.JSONObject;

public class NativeExpressAdWrapper extends AdWrapperBase<TTNativeExpressAd> implements TTNativeExpressAd {
    private final InteractionListenerAdapter adapter;

    /**
     * Sits between the SDK and the caller's listener and reports with the position id and ad type
     * it was built with. Each callback checks for a null listener, so events that arrive before
     * the caller sets one are reported but otherwise dropped.
     */
    static class InteractionListenerAdapter extends ListenerHolder<ExpressAdInteractionListener> implements AdInteractionListener{
        public InteractionListenerAdapter(String posId, int adType) {
            super(posId, adType);
        }

        @Override
        public void onAdClicked(View view, int type) {
            // The click is reported before it is forwarded, so it is counted even when no listener
            // is set.
            ReportUtil.reportTTAdClick(posId, adType);
            if(listener != null){
                listener.onAdClicked(view, type);
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            // Exposure follows the same order: the report always runs, and the forward runs only
            // when there is a listener.
            ReportUtil.reportTTAdExposure(posId, adType);
            if(listener != null){
                listener.onAdShow(view, type);
            }
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            // Render results are forwarded without any report.
            if(listener != null){
                listener.onRenderFail(view, msg, code);
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            if(listener != null){
                listener.onRenderSuccess(view, width, height);
            }
        }

        @Override
        public void onAdDismiss() {
            // onAdDismiss exists only on AdInteractionListener, so a listener set as a plain
            // ExpressAdInteractionListener gets no dismiss event.
            if(listener instanceof AdInteractionListener){
                ((AdInteractionListener) listener).onAdDismiss();
            }
        }
    }

    public NativeExpressAdWrapper(TTNativeExpressAd instance, String providerId, int adType){
        super(instance, providerId, adType);

        // providerId becomes the adapter's position id, and the adapter is then set on ad right
        // away, so reporting works even if the caller never sets a listener.
        adapter = new InteractionListenerAdapter(providerId, adType);

        // 默认进行包装
        ad.setExpressInteractionListener(adapter);
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        adapter.setListener(listener);
    }

    @Override
    public void setExpressInteractionListener(AdInteractionListener listener) {
        adapter.setListener(listener);
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public TTAdDislike getDislikeDialog(Activity activity) {
        return ad.getDislikeDialog(activity);
    }

    @Override
    public DislikeInfo getDislikeInfo() {
        return ad.getDislikeInfo();
    }

    @Override
    public View getExpressAdView() {
        return ad.getExpressAdView();
    }

    @Override
    public int getImageMode() {
        return ad.getImageMode();
    }

    @Override
    public int getInteractionType() {
        return ad.getInteractionType();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return ad.getMediaExtraInfo();
    }

    @Override
    public void registerClickableRects(JSONObject jsonObject) {
        ad.registerClickableRects(jsonObject);
    }

    @Override
    public void render() {
        ad.render();
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        ad.setCanInterruptVideoPlay(canInterruptVideoPlay);
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        ad.setDislikeCallback(activity, callback);
    }

    @Override
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        ad.setDislikeDialog(dialog);
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        ad.setDownloadListener(downloadListener);
    }

    @Override
    public void setSlideIntervalTime(int time) {
        ad.setSlideIntervalTime(time);
    }

    @Override
    public void setVideoAdListener(ExpressVideoAdListener videoAdListener) {
        ad.setVideoAdListener(videoAdListener);
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {
        ad.showInteractionExpressAd(activity);
    }

    @Override
    public void unRegisterRects() {
        ad.unRegisterRects();
    }

    @Override
    public void uploadDislikeEvent(String eventTag) {
        ad.uploadDislikeEvent(eventTag);
    }
}
