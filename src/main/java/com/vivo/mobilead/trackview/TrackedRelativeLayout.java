/*
 * Records touch input on a RelativeLayout for ad click tracking. dispatchTouchEvent feeds each
 * event bound for the layout or its children to a ClickInfo and keeps the final lift point in
 * local and screen pixels. The getters then report the click data with the layout's visible
 * rectangle, covered area, alpha and visibility.
 */
package com.vivo.mobilead.trackview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.vivo.mobilead.track.TouchTrackable;
import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.util.v1.ViewUtils;

import org.json.JSONArray;

/**
 * 可追踪监测点击事件的RelativeLayout
 */
public class TrackedRelativeLayout extends RelativeLayout implements TouchTrackable {
    private final ClickInfo clickInfo = new ClickInfo();
    protected int touchX = 0;
    protected int touchY = 0;
    protected int rawTouchX = 0;
    protected int rawTouchY = 0;

    public TrackedRelativeLayout(Context context) {
        super(context);
    }

    /**
     * The two-argument form is the one LayoutInflater calls when the view is declared in XML.
     */
    public TrackedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument superclass constructor exists only from API level 21, so this constructor
     * can be used only on those releases.
     */
    public TrackedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        clickInfo.update(event);
        // Coordinates are the lift point and stay 0 until
        // a release is seen.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // Raw values add the window's offset on screen. For a layout at the top of a window
            // that starts 60 px down, local y = 10 gives raw y = 70.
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
