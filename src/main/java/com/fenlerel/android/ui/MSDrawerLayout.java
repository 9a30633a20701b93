/*
 * Keeps mouse-wheel scrolls from reaching the content while the start drawer is open, unless the
 * pointer is over the navigation drawer root view. It can also switch off touch interception and
 * records the top system-window inset. The hit test reuses a weakly cached int array and a weakly
 * held drawer-root view, and each layout drops the view cache so the next scroll looks the view up
 * again. Toggling fitsSystemWindows saves or restores the status bar background drawable.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenlerel.soldatra.R;

import java.lang.ref.WeakReference;

public class MSDrawerLayout extends DrawerLayout {

    /**
     * Scratch array for getLocationOnScreen, created again only after the weak reference has been
     * cleared.
     */
    @Nullable
    public WeakReference<int[]> outXYCache = null;

    @Nullable
    public WeakReference<View> navigationDrawerRootRef = null;

    /** whether touch events may be intercepted */
    public boolean interceptTouchEnabled = true;
    /**
     * Top inset from the last fitSystemWindows call; it stays -1 until one arrives.
     */
    public int statusBarTopInset = -1;
    @Nullable
    public Drawable statusBarBackground;

    public MSDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        // Captures the background the base set up, so that setFitsSystemWindows(true) can put it
        // back after it has been cleared.
        statusBarBackground = getStatusBarBackgroundDrawable();
    }

    public int getRightDrawerTopPadding() {
        return statusBarTopInset;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean mouseEventOutsideNavigationDrawer = false;
        if (event.getActionMasked() == MotionEvent.ACTION_SCROLL && isDrawerOpen(Gravity.START)) {

            float xRaw = event.getRawX();
            float yRaw = event.getRawY();
            int[] outLocation = getOutXY();
            View target = getNavigationDrawerRoot();
            boolean insideNavigationDrawer = false;
            // If no drawer root is found, insideNavigationDrawer stays false and the scroll is
            // swallowed.
            if (target != null) {
                target.getLocationOnScreen(outLocation);
                // Converts to view-local coordinates. For example, a drawer at screen (0,100)
                // sized 300x800 with the pointer at (150,50) gives y2 = -50, so the pointer counts
                // as outside and the event is consumed.
                float x1 = xRaw - outLocation[0];
                if (x1 >= 0) {
                    float y2 = yRaw - outLocation[1];
                    if (y2 >= 0) {
                        if (target.getWidth() > x1 && target.getHeight() > y2) {
                            insideNavigationDrawer = true;
                        }
                    }
                }
            }
            mouseEventOutsideNavigationDrawer = !insideNavigationDrawer;
        }

        // Returning true marks the event handled, so no child receives it, including the content
        // behind the open drawer.
        if (mouseEventOutsideNavigationDrawer)
            return true;

        return super.dispatchGenericMotionEvent(event);
    }

    @Nullable
    private View getNavigationDrawerRoot() {
        View target = navigationDrawerRootRef != null ? navigationDrawerRootRef.get() : null;
        if (target == null) {
            target = findViewById(R.id.navigation_drawer_root);
            navigationDrawerRootRef = target != null ? new WeakReference<>(target) : null;
        }
        return target;
    }

    @NonNull
    @Size(2)
    private int[] getOutXY() {
        int[] outXY = outXYCache != null ? outXYCache.get() : null;
        if (outXY == null) {
            outXY = new int[2];
            outXYCache = new WeakReference<>(outXY);
        }
        return outXY;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptTouchEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (navigationDrawerRootRef != null) {
            // Forgets the cached drawer root after every layout, so the next scroll event finds
            // the view by id again.
            navigationDrawerRootRef.clear();
            navigationDrawerRootRef = null;
        }
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEnabled = interceptTouchEvent;
    }

    @Override
    public final boolean fitSystemWindows(Rect insets) {
        statusBarTopInset = insets.top;
        return super.fitSystemWindows(insets);
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        // Compared before the base call, because that call changes getFitsSystemWindows. The
        // background is therefore saved or restored only on a real change.
        boolean fitsSysWindowsChanged = getFitsSystemWindows() != fitSystemWindows;
        super.setFitsSystemWindows(fitSystemWindows);
        if (!fitsSysWindowsChanged)
            return;
        if (fitSystemWindows) {
            setStatusBarBackground(statusBarBackground);
        } else {
            // Turning fitting off zeroes the first child's margins and stashes the current status
            // bar background before removing it.
            View drawerContent = getChildAt(0);
            if (Debug.checkAssert(drawerContent != null)) {
                DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
                if (lp != null) {
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                    lp.rightMargin = 0;
                    lp.leftMargin = 0;
                }
            }
            statusBarBackground = getStatusBarBackgroundDrawable();
            setStatusBarBackground(null);
        }
    }
}
