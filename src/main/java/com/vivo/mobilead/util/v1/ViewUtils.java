package com.vivo.mobilead.util.v1;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.json.JSONArray;

/**
 * What a user can see of a view: the parts covered by other views, how opaque it is drawn and
 * whether it is shown.
 */
public class ViewUtils {

    /**
     * The parts of the view's visible area covered by visible views drawn over it (later siblings
     * of the view or of any of its ancestors), each as [left, top, right, bottom] in screen
     * coordinates; empty when nothing covers it or nothing of it is on screen.
     */
    public static JSONArray getAreaCover(View view) {
        JSONArray covers = new JSONArray();
        Rect visible = new Rect();
        // False when no part of the view is on screen, which gives the empty result.
        if (!view.getGlobalVisibleRect(visible)) {
            return covers;
        }
        View child = view;
        ViewParent parent = view.getParent();
        // Climbs until the parent is no longer a ViewGroup, that is, up to the view root.
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // Only children after the current one in index order count as drawn over it; custom
            // drawing order and z are not considered.
            for (int i = group.indexOfChild(child) + 1; i < group.getChildCount(); i++) {
                View sibling = group.getChildAt(i);
                Rect rect = new Rect();
                if (sibling.getVisibility() == View.VISIBLE && sibling.getGlobalVisibleRect(rect)
                        && rect.intersect(visible)) {
                    covers.put(new JSONArray().put(rect.left).put(rect.top).put(rect.right).put(rect.bottom));
                }
            }
            child = group;
            parent = group.getParent();
        }
        return covers;
    }

    /**
     * How opaque the view is drawn, in percent: its own alpha times that of each ancestor.
     */
    public static int getAlpha(View view) {
        float alpha = view.getAlpha();
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            alpha *= ((View) parent).getAlpha();
        }
        // Example: alpha 0.5 under a parent with 0.8 gives 0.4, which is returned as 40.
        return Math.round(alpha * 100);
    }

    /**
     * View.VISIBLE when the view and all its ancestors are visible; otherwise the visibility
     * (INVISIBLE or GONE) of the first one, from the view up, that is not.
     */
    public static int getVisibility(View view) {
        View current = view;
        while (current.getVisibility() == View.VISIBLE) {
            // A visible view whose parent is not a View is the top, so the whole chain is visible.
            if (!(current.getParent() instanceof View)) {
                return View.VISIBLE;
            }
            current = (View) current.getParent();
        }
        return current.getVisibility();
    }
}
