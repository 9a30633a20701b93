/*
 * The spinner keeps its state in shared fields. setSelectionWONotify detaches the wrapped item
 * listener, selects, and posts selectionRestorer on the main handler to put the wrapper back 100
 * ms later. measureContentWidth caches the widest drop-down item in cachedDropDownWidth, which the
 * data set observer and invalidate reset to -1. On API 23 and below, performClick marks a
 * selection as pending when the drop-down is taller than the visible frame. The wrapping listener
 * then calls refresh on VersionCompatibilityUtils after the next selection event.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.fenlerel.android.BaseApplication;

/**
 * Spinner that can change its selection without notifying the item selected
 * listener and caches the measured width of its drop-down items.
 */
public class SelectionTrackingSpinner extends AppCompatSpinner {
    /**
     * The value -1 means nothing is cached; any other value is returned by measureContentWidth as
     * it is.
     */
    public int cachedDropDownWidth = -1;
    /**
     * Reinstates the wrapper kept in itemSelectedListener through the superclass, so it is not
     * wrapped a second time by this class's override.
     */
    public Runnable selectionRestorer = new Runnable() {
        @Override
        public final void run() {
            SelectionTrackingSpinner.super.setOnItemSelectedListener(itemSelectedListener);
        }
    };
    /**
     * Registered on the current adapter, so any change to its items drops the cached width.
     */
    public DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public final void onChanged() {
            cachedDropDownWidth = -1; // invalidate the cache
        }

        @Override
        public final void onInvalidated() {
            cachedDropDownWidth = -1; // invalidate the cache
        }
    };
    public Rect paddingRect = new Rect();
    /**
     * Field initialisers run after the superclass constructor, so getResources is usable here.
     */
    public int lastOrientation = getResources().getConfiguration().orientation;
    /**
     * Set by performClick when the drop-down did not fit, and cleared after the next selection
     * callback or the next click.
     */
    public boolean selectionPending;
    /**
     * The wrapper built in setOnItemSelectedListener. It stays null until that method is called,
     * and then the restorer sets no listener.
     */
    public OnItemSelectedListener itemSelectedListener;
    /**
     * Remembers which adapter holds the observer, so the observer can be unregistered when the
     * adapter is replaced.
     */
    private SpinnerAdapter observedAdapter;

    public void setSelectionWONotify(int position) {
        // Clearing the listener first keeps this selection change from being reported.
        super.setOnItemSelectedListener(null);
        setSelection(position);
        // Any pending restore is removed before posting a new one, so repeated calls push the
        // restore back instead of stacking several.
        BaseApplication.mainHandler.removeCallbacks(selectionRestorer);
        BaseApplication.mainHandler.postDelayed(selectionRestorer, 100L);
    }

    public SelectionTrackingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Unregisters from the old adapter before registering on the new one, so a replaced
        // adapter can no longer clear this spinner's cache.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }
        // A null adapter leaves nothing observed.
        if (dataSetObserver != null && adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            observedAdapter = adapter;
        }
        super.setAdapter(adapter);
    }

    /**
     * Measures every drop-down item with unspecified size and takes the widest, adds the
     * background padding, and caps the result by the display's width and height. The value is
     * cached until the observed data changes or invalidate runs, and a null adapter gives 0
     * without caching.
     */
    public final int measureContentWidth(SpinnerAdapter adapter, Drawable background, Context context) {
        if (adapter == null) {
            return 0;
        }

        if (cachedDropDownWidth != -1) {
            return cachedDropDownWidth;
        }

        int width = 0;
        View itemView = null;
        int itemType = 0;
        final int widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A view is reused only between consecutive items of the same type. A type change
            // passes null, so the adapter builds a fresh view.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getDropDownView(i, itemView, SelectionTrackingSpinner.this);
            // Views created without a parent may have no layout params, so they get wrap-content
            // ones before measuring.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }

        // Add background padding to measured width
        if (background != null) {
            background.getPadding(paddingRect);
            width += paddingRect.left + paddingRect.right;
        }

        final Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
        Rect displayFrame = new Rect();
        display.getRectSize(displayFrame);

        // Capping by both sides keeps the width within the display's shorter side. For example,
        // 700 px items on a 1080 by 1920 display give 700, while 1200 px items on a 1920 by 1080
        // display give 1080.
        cachedDropDownWidth = Math.min(
                Math.min(width, displayFrame.width()),
                displayFrame.height()
        );

        return cachedDropDownWidth;
    }

    @Override
    public final void invalidate() {
        // Every invalidate also drops the cached width, so the next measure recomputes it.
        cachedDropDownWidth = -1;
        super.invalidate();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // Only an orientation change, not other configuration changes, calls onDetachedFromWindow
        // directly. This lets the spinner's own detach handling run while the view stays attached.
        if (lastOrientation != orientation) {
            lastOrientation = orientation;
            onDetachedFromWindow();
        }
    }

    @Override
    public boolean performClick() {
        final boolean retval = super.performClick();
        // The adapter is told of the click only when the superclass reports it handled the click.
        if (retval && getAdapter() instanceof DropDownSelectionListener) {
            ((DropDownSelectionListener)getAdapter()).onPerformClick();
        }
        // Reset on every click, so a flag set by an earlier click does not linger.
        selectionPending = false;
        boolean tooSmall = false;
        // The height check runs only on API 23 and below. Newer versions leave tooSmall false and
        // never set selectionPending.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Rect visibleFrame = new Rect();
            getWindowVisibleDisplayFrame(visibleFrame);
            // Sum of the heights of all drop-down items
            SpinnerAdapter adapter = getAdapter();
            int dropDownHeight;
            if (adapter == null) {
                dropDownHeight = 0;
            } else {
                int count = adapter.getCount();
                dropDownHeight = 0;
                for (int i = 0; i < count; i++) {
                    // Each item view is built afresh with no convert view, unlike
                    // measureContentWidth, which reuses views.
                    View dropDownView = adapter.getDropDownView(i, null, this);
                    ViewGroup.LayoutParams layoutParams = dropDownView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        dropDownView.setLayoutParams(layoutParams);
                    }
                    int itemHeight = layoutParams.height;
                    // A width spec of 0 is UNSPECIFIED with size 0. The height is exact when the
                    // params give a fixed positive height; MATCH_PARENT and WRAP_CONTENT are
                    // negative, so they measure unspecified. For example, three items of fixed
                    // height 48 sum to 144.
                    dropDownView.measure(0,
                            itemHeight > 0 ? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
                                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    dropDownHeight += dropDownView.getMeasuredHeight();
                }
            }
            // For example, 20 items of 48 px sum to 960, which exceeds a visible frame 800 high
            // and sets tooSmall.
            if (dropDownHeight > visibleFrame.height()) {
                tooSmall = true;
            }
        }
        if (tooSmall) {
            // Marked pending only while the helper reports the spinner as visible.
            selectionPending = VersionCompatibilityUtils.get().isViewVisible(this);
        }
        return retval;
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener delegate) {
        // The caller's listener is wrapped, and the wrapper is kept in itemSelectedListener so
        // that selectionRestorer reinstates this same wrapper.
        super.setOnItemSelectedListener(itemSelectedListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null delegate is allowed, and the wrapper still handles the pending refresh.
                if (delegate != null) {
                    delegate.onItemSelected(parent, view, position, id);
                }
                // Refresh runs once, on the first selection or nothing-selected event after a
                // click that set the flag.
                if (selectionPending) {
                    VersionCompatibilityUtils.get().refresh();
                    selectionPending = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (delegate != null) {
                    delegate.onNothingSelected(parent);
                }
                if (selectionPending) {
                    VersionCompatibilityUtils.get().refresh();
                    selectionPending = false;
                }
            }
        });
    }
}
