/*
 * Records touch input on a plain View for ad click tracking. Each event reaching onTouchEvent
 * updates a ClickInfo before View's own handling runs, and the lift point is kept in local and
 * screen pixels. The getters combine that click data with the view's visible rectangle, covered
 * area, alpha and visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

/**
 * 可追踪监测点击事件的View
 */
public class TrackedView extends View implements TouchTrackable {
    private final ClickInfo clickInfo = new ClickInfo();
    protected int touchX = 0;
    protected int touchY = 0;
    protected int rawTouchX = 0;
    protected int rawTouchY = 0;

    public TrackedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-clickable View does not consume ACTION_DOWN, so MOVE and UP then never arrive
        // here, and the coordinates keep their starting values of 0.
        clickInfo.update(event);
        // The fields keep the last release point and
        // start at 0.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            this.touchX = (int) event.getX();
            this.touchY = (int) event.getY();
            this.rawTouchX = (int) event.getRawX();
            this.rawTouchY = (int) event.getRawY();
        }
        return super.onTouchEvent(event);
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
