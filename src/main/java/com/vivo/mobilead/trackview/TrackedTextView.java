/*
 * Records touch input on a TextView for ad click tracking. onTouchEvent passes each event it
 * receives to a ClickInfo and saves the lift point in local and screen pixels, then lets TextView
 * handle the event. The getters report that click data with the view's visible rectangle, covered
 * area, alpha and visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

/**
 * 可追踪监测点击事件的TextView
 */
public class TrackedTextView extends TextView implements TouchTrackable {
    private final ClickInfo clickInfo = new ClickInfo();
    protected int touchX = 0;
    protected int touchY = 0;
    protected int rawTouchX = 0;
    protected int rawTouchY = 0;

    /**
     * The only constructor takes all three arguments, so code creating this view must supply an
     * AttributeSet, which may be null, and a style attribute.
     */
    public TrackedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clickInfo.update(event);
        // The last release point is kept, or 0 before any
        // release.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            this.touchX = (int) event.getX();
            this.touchY = (int) event.getY();
            this.rawTouchX = (int) event.getRawX();
            this.rawTouchY = (int) event.getRawY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * getGlobalVisibleRect fills the rectangle in root-view coordinates, clipped by ancestors;
     * only the filled Rect is returned, not the method's boolean result.
     */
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
