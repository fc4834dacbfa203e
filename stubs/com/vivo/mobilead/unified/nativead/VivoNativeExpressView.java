// Stand-in for the ad network SDK's native express view: a plain placeholder that reports its show
// when attached and stays until a test's own call on AdStandIn clicks or closes it.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.vivo.mobilead.unified.base.AdStandIn;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class VivoNativeExpressView extends View {
    private final UnifiedVivoNativeExpressAdListener listener;
    private MediaListener mediaListener;

    VivoNativeExpressView(Context context, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        setMinimumHeight(400);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void destroy() {
        mediaListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdStandIn.onScreen(AdStandIn.NATIVE, () -> listener.onAdClick(this), () -> listener.onAdClose(this));
        listener.onAdShow(this);
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdStandIn.onScreen(AdStandIn.NATIVE, null, null);
    }
}
