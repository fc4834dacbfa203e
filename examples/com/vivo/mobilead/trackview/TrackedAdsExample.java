/*
 * Loads a proxied express ad through NativeExpressAdListenerWrapper, shows it as a TrackedButton
 * in a Robolectric activity, and sends one down-move-up touch through the window so the button
 * records it. The proxy plays the ad network: it only stores the interaction listener set on it,
 * and the run calls onAdShow and onAdClicked on that stored listener as the network would. Each
 * caller callback prints ReportUtil.takeReports(), which shows what was reported before the caller
 * heard of the event. Last, the button's recorded touch, location, cover, alpha and visibility are
 * printed.
 */
package com.vivo.mobilead.trackview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ae.i.k.t.a.listener.NativeExpressAdListenerWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd.ExpressAdInteractionListener;
import com.vivo.mobilead.util.ReportUtil;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An express ad from the other ad network, loaded through the listener wrapper and shown in a
 * tracked button; a tap on the button is the ad's click. Prints what the caller hears, what was
 * reported first, and what the button recorded of the tap.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackedAdsExample {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnitCore runs the test in this process; the exit code is 0 only when it passed.
        Result result = JUnitCore.runClasses(TrackedAdsExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // setup() returns a resumed activity with a window, which the touches below need in order
        // to reach the content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The ad network's loaded ad, played by this run: it keeps the interaction listener set on it.
        ExpressAdInteractionListener[] network = new ExpressAdInteractionListener[1];
        // Every call on the proxy returns null, which is fine for void methods, but a method
        // returning a primitive would throw NullPointerException when the null is unboxed.
        TTNativeExpressAd loaded = (TTNativeExpressAd) Proxy.newProxyInstance(TTNativeExpressAd.class.getClassLoader(),
                new Class<?>[]{TTNativeExpressAd.class}, (proxy, method, args) -> {
                    // Only the interaction listener is kept; network[0] stays null until something
                    // calls setExpressInteractionListener on this proxy, and the later onAdShow
                    // and onAdClicked calls would then throw.
                    if (method.getName().equals("setExpressInteractionListener")) {
                        network[0] = (ExpressAdInteractionListener) args[0];
                    }
                    return null;
                });

        // The caller's listeners.
        ExpressAdInteractionListener interaction = new ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                System.out.println("caller: ad clicked; reported before: " + ReportUtil.takeReports());
            }

            @Override
            public void onAdShow(View view, int type) {
                System.out.println("caller: ad shown; reported before: " + ReportUtil.takeReports());
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                System.out.println("caller: render failed " + code + " " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                System.out.println("caller: rendered " + width + "x" + height);
            }
        };
        TTAdNative.NativeExpressAdListener caller = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                System.out.println("caller: load error " + code + " " + msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The simple class name shows whether the caller got the proxy itself or an object
                // wrapped around it.
                System.out.println("caller: loaded " + ads.get(0).getClass().getSimpleName()
                        + "; reported before: " + ReportUtil.takeReports());
                ads.get(0).setExpressInteractionListener(interaction);
            }
        };
        // The wrapper's load callback is called directly with the proxy, standing in for a network
        // load; "demo-pos" and 5 are the provider id and ad type it reports and wraps under.
        new NativeExpressAdListenerWrapper(caller, "demo-pos", 5).onNativeExpressAdLoad(Collections.singletonList(loaded));

        // The ad shown in a tracked button; a tap on it is the ad's click.
        TrackedButton button = new TrackedButton(activity);
        button.setText("Ad");
        // The button's click plays the network's click callback, with interaction type 1.
        button.setOnClickListener(v -> network[0].onAdClicked(v, 1));
        FrameLayout content = new FrameLayout(activity);
        // The button is 200 by 100 and placed at (30, 40) inside the content frame; its screen
        // position also depends on where the decor places the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 30;
        params.topMargin = 40;
        content.addView(button, params);
        activity.setContentView(content);
        // Running the main looper lets layout happen, so the button has a size and a screen
        // position before onAdShow and the touches.
        shadowOf(Looper.getMainLooper()).idle();
        network[0].onAdShow(button, 1);

        // A finger goes down at (80, 120) on the screen, moves and lifts at (90, 125).
        int[][] points = {{80, 120}, {85, 122}, {90, 125}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // obtain takes (downTime, eventTime, action, x, y, metaState); the down time stays
            // 1000 for the whole gesture, and the event times are 1000, 1040 and 1080.
            MotionEvent event = MotionEvent.obtain(1000, 1000 + 40 * i, actions[i], points[i][0], points[i][1], 0);
            // Dispatching to the decor view sends each event through the normal hit test, so the
            // button gets the sequence only if (80, 120) falls inside it.
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // A View posts its click on ACTION_UP rather than calling it directly, so this idle is
        // what delivers onAdClicked.
        shadowOf(Looper.getMainLooper()).idle();

        // With one MOVE between the DOWN and the UP, the recorded move count should be 1.
        System.out.println("click info: " + button.getClickInfo());
        System.out.println("lift point: view (" + button.touchX + ", " + button.touchY + "), screen ("
                + button.rawTouchX + ", " + button.rawTouchY + ")");
        System.out.println("location: " + button.getLocation());
        System.out.println("area cover: " + button.getAreaCover());
        System.out.println("alpha: " + button.getViewAlpha() + "%");
        int visible = button.getVisible();
        // Any value other than VISIBLE or INVISIBLE is printed as GONE.
        System.out.println("visibility: " + (visible == View.VISIBLE ? "VISIBLE" : visible == View.INVISIBLE ? "INVISIBLE" : "GONE"));
    }
}
