/*
 * Records touch input on a FrameLayout for ad click tracking. It hooks dispatchTouchEvent, not
 * onTouchEvent, so it sees each event routed into the layout, even one a child goes on to consume.
 * Every event goes to a ClickInfo, and the lift point is kept in local and screen pixels.
 * getClickInfo, getLocation and the ViewUtils getters expose this with the layout's visible
 * rectangle, covered area, alpha and visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

/**
 * 可追踪监测点击事件的FrameLayout
 */
public class TrackedFrameLayout extends FrameLayout implements TouchTrackable {
    private final ClickInfo clickInfo = new ClickInfo();
    protected int touchX = 0;
    protected int touchY = 0;
    protected int rawTouchX = 0;
    protected int rawTouchY = 0;

    public TrackedFrameLayout(Context context) {
        super(context);
    }

    public TrackedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        clickInfo.update(event);
        // Coordinates are the release point and stay 0
        // until the first release.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // getX is measured from this layout's left edge and getRawX from the screen's; the int
            // cast truncates, so a lift at 40.9 is stored as 40.
            this.touchX = (int) event.getX();
            this.touchY = (int) event.getY();
            this.rawTouchX = (int) event.getRawX();
            this.rawTouchY = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

    public Rect getLocation() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    public ClickInfo getClickInfo() {
        return clickInfo.copy();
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
