/*
 * Records touch input on a Button for ad click tracking. Each event that reaches onTouchEvent goes
 * to a ClickInfo before the normal button handling, and the lift point is saved in view-local and
 * screen pixels. Tracking code reads the click data through getClickInfo. It reads the view's
 * state through getLocation and the ViewUtils-backed getters for covered area, alpha and
 * visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

public class TrackedButton extends Button implements TouchTrackable {
    private final ClickInfo clickInfo = new ClickInfo();
    protected int touchX = 0;
    protected int touchY = 0;
    protected int rawTouchX = 0;
    protected int rawTouchY = 0;

    public TrackedButton(Context context) {
        super(context);
    }

    public TrackedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called before super, so DOWN and MOVE also reach the ClickInfo whatever the button does
        // with them. An OnTouchListener that returns true keeps events from reaching this method
        // at all.
        clickInfo.update(event);
        // The stored coordinates are the lift point;
        // they stay 0 until the first release.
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
