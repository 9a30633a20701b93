/*
 * When run, smoothly scrolls the bread crumbs to horizontal offset 1000000 and vertical offset 0.
 */
package com.fenlerel.android.ui;

public final class BreadCrumbsScroller implements Runnable {
    public final BreadCrumbs breadCrumbs;

    public BreadCrumbsScroller(BreadCrumbs breadCrumbs) {
        super();
        this.breadCrumbs = breadCrumbs;
    }

    @Override
    public final void run() {
        this.breadCrumbs.smoothScrollTo(1000000, 0);
    }
}
