/*
 * Checks the tracked view classes, which keep a ClickInfo record of the last touch: down point, up
 * point, the number of moves and their times, in both view and raw screen coordinates. show lays a
 * view out at a fixed place and returns its screen position. tap sends one down, move and up
 * sequence through the window, and the first test compares the record field by field together with
 * each view's covered areas, alpha in percent and visibility, read by reflection. The other tests
 * check that a new down resets the record and how siblings, parent alpha and parent visibility
 * feed those values.
 */
package com.vivo.mobilead.trackview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.model.ClickInfo;
import com.vivo.mobilead.track.TouchTrackable;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackedViewsTest {
    /**
     * One set-up activity serves every view in a test; show replaces its content view each time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Puts the view 200x100 at (30, 40) in a fresh content view, lays it out and gives its screen position. */
    private int[] show(View view, FrameLayout content) {
        // A fixed size and fixed margins make the expected location rect exact: from the screen
        // position, 200 wide and 100 high.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 30;
        params.topMargin = 40;
        content.addView(view, 0, params);
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
        if (view instanceof TrackedWebView) {
            // Robolectric's WebView leaves its frame to a browser that isn't there: set it by hand.
            view.setRight(230);
            view.setBottom(140);
            view.setLeft(30);
            view.setTop(40);
        }
        // getLocationOnScreen includes the window's own offset, so the checks compare against this
        // position rather than against the margins.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at;
    }

    /** A finger on the screen: down at (x, y) of the view, one move, lifted 10 px right and 5 px down. */
    private void tap(View view, int[] at, float x, float y, long time) {
        // The window routes each event to the view; the web view, which takes no touch here, gets
        // them straight, in its own coordinates as its parent would give them.
        boolean direct = view instanceof TrackedWebView;
        View target = direct ? view : activity.getWindow().getDecorView();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Event i comes 50·i ms after the first and is shifted 5·i px right and 2.5·i px down,
            // so the up at i = 2 lands 10 px right and 5 px down, 100 ms later.
            MotionEvent event = MotionEvent.obtain(time, time + 50 * i, actions[i],
                    at[0] + x + 5 * i, at[1] + y + 2.5f * i, 0);
            if (direct) {
                event.offsetLocation(-at[0], -at[1]);
            }
            target.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, so the views have to copy what they
            // keep.
            event.recycle();
        }
        // This idle lets a click the view posted on the up run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTrackedViewRecordsATouchSequence() throws Exception {
        List<View> views = Arrays.asList(new TrackedButton(activity), new TrackedFrameLayout(activity),
                new TrackedImageView(activity), new TrackedLinearLayout(activity),
                new TrackedRelativeLayout(activity), new TrackedTextView(activity, null, 0),
                new TrackedView(activity, null, 0), new TrackedWebView(activity));
        for (View view : views) {
            String name = view.getClass().getSimpleName();
            int[] clicks = new int[1];
            view.setOnClickListener(v -> clicks[0]++);
            int[] at = show(view, new FrameLayout(activity));
            // A tap at (50, 20) in the view at time 1000: the down is at (50, 20) and the up at
            // (60, 25) at 1100.
            tap(view, at, 50, 20, 1000);

            ClickInfo info = ((TouchTrackable) view).getClickInfo();
            // The expected record holds the down and up points in view and raw coordinates, the
            // two times, and one move.
            assertEquals(name, Arrays.asList(50f, 20f, at[0] + 50f, at[1] + 20f, 1000L, 60f, 25f, at[0] + 60f,
                    at[1] + 25f, 1100L, 1), Arrays.asList(info.getDownX(), info.getDownY(), info.getDownRawX(),
                    info.getDownRawY(), info.getDownTime(), info.getUpX(), info.getUpY(), info.getUpRawX(),
                    info.getUpRawY(), info.getUpTime(), info.getMoveCount()));
            // The web view gets its events directly rather than through the window, so it is left
            // out of the click and touch-field checks.
            if (!(view instanceof TrackedWebView)) {
                assertEquals(name, 1, clicks[0]);
                // The touch fields keep the last event seen, which is the up at (60, 25).
                assertEquals(name, Arrays.asList(60, 25, at[0] + 60, at[1] + 25), Arrays.asList(
                        field(view, "touchX"), field(view, "touchY"), field(view, "rawTouchX"), field(view, "rawTouchY")));
            }
            assertEquals(name, new Rect(at[0], at[1], at[0] + 200, at[1] + 100), call(view, "getLocation"));
            // Nothing is drawn over a lone view, so its cover list is empty; alpha is given in
            // percent, 100 for an opaque view.
            assertEquals(name, "[]", call(view, "getAreaCover").toString());
            assertEquals(name, 100, call(view, "getViewAlpha"));
            assertEquals(name, View.VISIBLE, call(view, "getVisible"));

            // The copy handed out is a snapshot: a later press does not change it.
            tap(view, at, 10, 10, 5000);
            // The record read before the second tap still holds the first down time, while a fresh
            // read shows the new down at 5000.
            assertEquals(name, 1000L, info.getDownTime());
            assertEquals(name, 5000L, ((TouchTrackable) view).getClickInfo().getDownTime());
        }
    }

    @Test
    public void aNewPressClearsTheLastLiftAndMoves() {
        // The record is fed directly, without a view: a down, one move, an up, then a second down.
        ClickInfo info = new ClickInfo();
        info.update(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
        info.update(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 3, 4, 0));
        info.update(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 3, 4, 0));
        info.update(MotionEvent.obtain(30, 30, MotionEvent.ACTION_DOWN, 7, 8, 0));
        // The second down keeps only its own point and time; the up values and the move count are
        // back to zero.
        assertEquals(Arrays.asList(7f, 8f, 30L, 0f, 0f, 0L, 0), Arrays.asList(info.getDownX(), info.getDownY(),
                info.getDownTime(), info.getUpX(), info.getUpY(), info.getUpTime(), info.getMoveCount()));
    }

    @Test
    public void coverAlphaAndVisibilityFollowWhatIsDrawnAroundTheView() {
        TrackedView view = new TrackedView(activity, null, 0);
        FrameLayout content = new FrameLayout(activity);
        View over = new View(activity);
        View hidden = new View(activity);
        hidden.setVisibility(View.INVISIBLE);
        // over sits at the content's corner, 80 by 60, so it overlaps the view's top-left from
        // (30, 40) to (80, 60); hidden is larger but INVISIBLE.
        content.addView(over, new FrameLayout.LayoutParams(80, 60));
        content.addView(hidden, new FrameLayout.LayoutParams(300, 300));
        // show inserts the view at index 0, so both siblings come after it in drawing order.
        int[] at = show(view, content);
        int[] overAt = new int[2];
        over.getLocationOnScreen(overAt);
        // Only the visible sibling added after the view (drawn over it) covers it, where they overlap.
        assertEquals("[[" + at[0] + "," + at[1] + "," + (overAt[0] + 80) + "," + (overAt[1] + 60) + "]]",
                view.getAreaCover().toString());

        // The view's alpha and its parent's alpha multiply: 0.5 × 0.5 gives 25 percent.
        view.setAlpha(0.5f);
        content.setAlpha(0.5f);
        assertEquals(25, view.getViewAlpha());

        // A GONE parent makes the view report GONE even though its own visibility is still
        // VISIBLE.
        content.setVisibility(View.GONE);
        assertEquals(View.GONE, view.getVisible());
        // The view's own INVISIBLE is reported in place of its parent's GONE.
        view.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisible());
    }

    private static Object field(View view, String name) throws Exception {
        // getDeclaredField finds only fields declared by the view's own class, and setAccessible
        // is not called, so the fields must be reachable from this package.
        java.lang.reflect.Field field = view.getClass().getDeclaredField(name);
        return field.get(view);
    }

    private static Object call(View view, String name) throws Exception {
        // getMethod finds public methods only, including inherited ones.
        return view.getClass().getMethod(name).invoke(view);
    }
}
