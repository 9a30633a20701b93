/*
 * Runnable that tells a breadcrumb view to smooth-scroll horizontally toward its far end.
 */
package com.fenlerel.android.ui;

public class BreadCrumbsScrollRunnable implements Runnable
{
    public final BreadCrumbs breadCrumbs;

    public BreadCrumbsScrollRunnable(BreadCrumbs breadCrumbs)
    {
        this.breadCrumbs = breadCrumbs;
    }

    @Override
    public void run()
    {
        // One million pixels is far past any usual content width, with vertical offset zero.
        breadCrumbs.smoothScrollTo(1000 * 1000, 0);
    }
}
