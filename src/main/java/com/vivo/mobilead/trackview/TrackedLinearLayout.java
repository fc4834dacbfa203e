/*
 * Records touch input on a LinearLayout for ad click tracking through dispatchTouchEvent, so
 * events bound for child views pass through here first. Each event updates a ClickInfo, and the
 * final lift point is kept in local and screen pixels. The getters report the click data along
 * with the layout's visible rectangle, covered area, alpha and visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

/**
 * 可追踪监测点击事件的LinearLayout
 */
public class TrackedLinearLayout extends LinearLayout implements TouchTrackable {
    private final ClickInfo clickInfo = new ClickInfo();
    protected int touchX = 0;
    protected int touchY = 0;
    protected int rawTouchX = 0;
    protected int rawTouchY = 0;

    public TrackedLinearLayout(Context context) {
        super(context);
    }

    public TrackedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        clickInfo.update(event);
        // The fields hold the last release point, or 0 if
        // no release yet.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // getAction keeps the pointer index in its upper bits, so with several fingers down
            // only the last one lifting gives a plain ACTION_UP; ACTION_POINTER_UP does not match
            // here.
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
