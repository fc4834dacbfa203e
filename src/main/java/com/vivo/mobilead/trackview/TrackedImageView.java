/*
 * Records touch input on an ImageView for ad click tracking. Each event reaching onTouchEvent
 * updates a ClickInfo, and the lift point is stored in local and screen pixels before ImageView's
 * own handling runs. The getters pair that click data with the view's visible rectangle, covered
 * area, alpha and visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

/**
 * 可追踪监测点击事件的ImageView
 */
public class TrackedImageView extends ImageView implements TouchTrackable {
    private final ClickInfo clickInfo = new ClickInfo();
    protected int touchX = 0;
    protected int touchY = 0;
    protected int rawTouchX = 0;
    protected int rawTouchY = 0;

    public TrackedImageView(Context context) {
        super(context);
    }

    public TrackedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An ImageView is not clickable by default, and a view that does not consume ACTION_DOWN
        // gets no later events of that gesture. Unless the view is made clickable, the ClickInfo
        // sees only DOWN and the coordinates stay 0.
        clickInfo.update(event);
        // Only the release point is kept, and the fields
        // stay 0 before any release.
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
