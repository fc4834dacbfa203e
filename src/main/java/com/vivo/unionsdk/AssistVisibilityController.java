package com.vivo.unionsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.unionsdk.manager.lifecycle.ActivityTracker;
import com.vivo.unionsdk.utils.DensityUtil;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

/**
 * Puts the floating assist view on the game's resumed activity as UnionManager's lifecycle
 * listener drives it: start shows it, a pause or stop hides it, a resume shows it again, and
 * showAssist while in the background marks it to appear on the next resume. The view is a small
 * round view at the position AccountStore keeps, added to the activity's content; view work runs
 * on the main thread.
 */
public class AssistVisibilityController {
    private static final String TAG = "AssistVisibility";
    private final Context context;
    private final int appType;
    /**
     * volatile because these are set from any thread and read in tasks on the UI thread.
     */
    private volatile boolean started;
    private volatile boolean showing;
    /**
     * Read and written only inside UI-thread tasks.
     */
    private View assistView;

    public AssistVisibilityController(Context context, int appType) {
        this.context = context.getApplicationContext();
        this.appType = appType;
    }

    public void start() {
        LOG.d(TAG, "start, appType = " + appType);
        started = true;
        showAssist();
    }

    /**
     * True from showAssist until hideAssist, also while no activity is there to hold the view.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Moves the shown view onto the activity resumed now.
     */
    public void resumeAssist() {
        if (showing) {
            attachToTop();
        }
    }

    /**
     * Shows the view again once the game is resumed after a pause or stop hid it.
     */
    public void onResume() {
        // started keeps a resume from showing the view before start.
        if (started && !showing) {
            showAssist();
        }
    }

    public void hideAssist() {
        // Cleared before the task is posted, so an attach task still pending finds it false and
        // adds nothing.
        showing = false;
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                removeView();
            }
        });
    }

    public void showAssist() {
        if (!started) {
            return;
        }
        showing = true;
        attachToTop();
    }

    private void attachToTop() {
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                // showing is checked again because hideAssist may have run between posting this
                // task and running it.
                if (!showing || activity == null || activity.isFinishing()) {
                    return;
                }
                ViewGroup content = activity.findViewById(android.R.id.content);
                // The view already sits on this activity's content, so nothing is redone.
                if (content == null || (assistView != null && assistView.getParent() == content)) {
                    return;
                }
                // Takes the view off any earlier activity first, so only one assist view exists.
                removeView();
                // A 40 dp square, converted for this activity's density.
                int size = DensityUtil.dip2px(activity, 40f);
                int[] pos = AccountStore.getInstance(context).getAssistPosition();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
                lp.leftMargin = pos[0];
                lp.topMargin = pos[1];
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.OVAL);
                background.setColor(0x99000000);
                View view = new View(activity);
                view.setBackground(background);
                view.setContentDescription("assist");
                content.addView(view, lp);
                assistView = view;
            }
        });
    }

    private void removeView() {
        if (assistView != null && assistView.getParent() instanceof ViewGroup) {
            ((ViewGroup) assistView.getParent()).removeView(assistView);
        }
        assistView = null;
    }
}
