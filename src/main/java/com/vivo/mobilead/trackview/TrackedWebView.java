/*
 * Records touch input on a CommonWebView for ad click tracking. dispatchTouchEvent gives each
 * incoming event to a ClickInfo before the web view handles it; unlike the other tracked views,
 * this class keeps no lift coordinates. getClickInfo returns click data through ClickInfo.copy.
 * The other getters report the view's visible rectangle, covered area, alpha and visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vivo.ic.webview.CommonWebView;
import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

public class TrackedWebView extends CommonWebView implements TouchTrackable {
    private final ClickInfo viewClickInfo = new ClickInfo();

    public TrackedWebView(Context context, boolean canParentIntercept) {
        super(context, canParentIntercept);
    }

    public TrackedWebView(Context context) {
        super(context);
    }

    public TrackedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before super, so events that the page goes on to consume still reach the
        // ClickInfo.
        viewClickInfo.update(event);
        return super.dispatchTouchEvent(event);
    }

    public Rect getLocation() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    public ClickInfo getClickInfo() {
        return viewClickInfo.copy();
    }

    public JSONArray getAreaCover() {
        return ViewUtils.getAreaCover(this);
    }

    public int getViewAlpha() {
        return ViewUtils.getAlpha(this);
    }

    public int getVisible() {
        return ViewUtils.getVisibility(this);
    }
}
