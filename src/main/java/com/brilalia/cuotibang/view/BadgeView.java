package com.brilalia.cuotibang.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge pinned to the top right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place (and layout params) in the parent, with the badge over it.
 * The badge starts hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        // GONE takes no layout space until show().
        setVisibility(View.GONE);
        // Top-right gravity, so setBadgeMargin margins are measured from the right and top edges.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        setLayoutParams(lp);
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target with no parent is left as it is, and the badge is never added to any layout.
        if (parent != null) {
            int index = parent.indexOfChild(target);
            // The params and index are read before removeView, so the container takes over the
            // target's slot and sibling order.
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, targetParams);
            // The target fills the container, so its size sets the frame.
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added last, so the badge draws above the target.
            container.addView(this);
        }
    }

    /** Distance of the badge from the target's right and top edges, in pixels. */
    public void setBadgeMargin(int horizontal, int vertical) {
        // The cast holds because the constructor set FrameLayout params, and the container keeps
        // that type.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.rightMargin = horizontal;
        lp.topMargin = vertical;
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
