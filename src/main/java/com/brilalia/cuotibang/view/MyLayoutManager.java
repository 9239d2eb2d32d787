package com.brilalia.cuotibang.view;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Grid layout manager for a small list nested inside a card: it never scrolls, so touches on it
 * reach the card.
 */
public class MyLayoutManager extends StaggeredGridLayoutManager {

    public MyLayoutManager(int spanCount, int orientation, Context context) {
        super(spanCount, orientation);
    }

    /**
     * Both axes answer false, so the list never scrolls and its items have to fit within its own
     * bounds.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
