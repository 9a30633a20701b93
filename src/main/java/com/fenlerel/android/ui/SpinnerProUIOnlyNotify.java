/*
 * Reports to its selection listener the choices a user makes from the drop-down. It records the
 * last notified position so that a layout after a click can tell whether the selection changed.
 * performClick marks a notification as pending. The next onLayout compares the shown selection
 * with that position and, if they differ and the spinner is enabled, posts a runnable that calls
 * the internal listener with a null parent. The internal listener records the position and
 * forwards it to the user's listener. That listener is installed on the adapter when the adapter
 * is an ItemSelectedListenerRegistrar, and on the base spinner otherwise.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

public class SpinnerProUIOnlyNotify extends SelectionTrackingSpinner {

    public SpinnerProUIOnlyNotify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The last position reported or set through setSelectionWONotify; -1 before either happens.
     */
    public int selectedPosition = -1;
    public boolean dropDownWidthSet = false;

    public boolean pendingSelectionNotify = false;

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingSelectionNotify) {
            if (selectedPosition != getSelectedItemPosition()) {
                // selection has changed
                if (isEnabled()) {
                    post(pendingNotifier);
                }
            }
        }
        // Cleared on every layout, so only the first layout after a click can post a notification.
        pendingSelectionNotify = false;
    }

    @Override
    public final boolean performClick() {
        pendingSelectionNotify = true;
        try {
            // The drop-down width is measured once per adapter, and setAdapter resets the flag.
            // Any error while measuring is ignored and the click still goes ahead.
            if (!dropDownWidthSet) {
                dropDownWidthSet = true;
                SpinnerAdapter adapter = getAdapter();
                if (adapter instanceof ActionCallbacks) {
                    int dropDownWidth = measureContentWidth(adapter, getPopupBackground(), getContext());
                    setDropDownWidth(dropDownWidth);
                }
            }
        } catch (Throwable e) {
        }
        return super.performClick();
    }

    public AdapterView.OnItemSelectedListener userItemSelectedListener;

    public AdapterView.OnItemSelectedListener internalSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // a null parent comes from the deferred notification posted after layout
            if (parent == null) {
                // For the posted call, the spinner itself is passed on as the parent.
                SpinnerProUIOnlyNotify instance = getInstance();
                parent = instance;
                instance.onDetachedFromWindow();
                setSelection(position);
            }

            selectedPosition = position;
            if (userItemSelectedListener != null) {
                userItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (userItemSelectedListener != null) {
                userItemSelectedListener.onNothingSelected(parent);
            }
        }
    };

    public SpinnerProUIOnlyNotify getInstance() {
        return this;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // The routing depends on the adapter set at this moment. setAdapter repeats the same
        // routing for a later adapter, and the user listener is kept in userItemSelectedListener
        // either way.
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof ItemSelectedListenerRegistrar) {
            ((ItemSelectedListenerRegistrar) adapter).setItemSelectedListener(internalSelectionListener);
            // The base listener is cleared so that the internal listener is reached only through
            // the adapter.
            super.setOnItemSelectedListener(null);
        } else {
            super.setOnItemSelectedListener(internalSelectionListener);
        }
        userItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        Adapter adapter = getAdapter();
        // The item is fetched but not used, so an adapter that rejects the position fails here,
        // before the base selection changes.
        if (adapter != null)
            adapter.getItem(position);
        super.setSelection(position);
    }

    @Override
    public void setSelectionWONotify(int position) {
        // Updating selectedPosition first makes the onLayout comparison see no change for this
        // position.
        selectedPosition = position;
        super.setSelection(position);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        dropDownWidthSet = false;
        if (adapter instanceof ItemSelectedListenerRegistrar) {
            ((ItemSelectedListenerRegistrar) adapter).setItemSelectedListener(internalSelectionListener);
            super.setOnItemSelectedListener(null);
        } else {
            super.setOnItemSelectedListener(internalSelectionListener);
        }
        super.setAdapter(adapter);
    }

    @Override
    public final void setSelection(int position, boolean animate) {
        Adapter adapter = getAdapter();
        if (adapter != null)
            adapter.getItem(position);
        super.setSelection(position, animate);
    }

    public Runnable pendingNotifier = new Runnable() {

        @Override
        public void run() {
            internalSelectionListener.onItemSelected(null,
                    getSelectedView(),
                    getSelectedItemPosition(),
                    getSelectedItemId());
        }

    };
}
