/*
 * Share-sheet layout that, before the normal coordinator measure, measures the hider toggle and
 * the item list. It then sets the first child's height to the hider plus list height minus a
 * minimum of the hider plus at most two items.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.fenlerel.soldatra.R;

public class CoordinatorGenericShareSheetLayout extends CoordinatorShowHideLayout {
    public CoordinatorGenericShareSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout must contain a ToggleButton with id hider and a view with id items.
        final ToggleButton hider = (ToggleButton) findViewById(R.id.hider);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // Under an exact height, the hider gets that size as an upper bound instead of being
        // forced to it.
        if (mode == MeasureSpec.EXACTLY)
            hider.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
        else
            hider.measure(widthMeasureSpec, heightMeasureSpec);

        int minHeight = hider.getMeasuredHeight();

        // With no height bound, availableHeight holds the raw spec and the list is not measured
        // here, so its measured height is whatever an earlier pass left.
        int availableHeight = (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) ? Math.max(0, size - hider.getMeasuredHeight()) : heightMeasureSpec;
        View list = findViewById(R.id.items);
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            availableHeight = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
            list.measure(widthMeasureSpec, availableHeight);
        }

        //get the minimum of 2 items or list height
        minHeight += Math.min(list.getMeasuredHeight(),
                getResources().getDimensionPixelSize(R.dimen.share_item_min_height)*2);

        int maxHeight = list.getMeasuredHeight() + hider.getMeasuredHeight();
        int maxAvailableHeight = maxHeight;


        View viewAppBarLayout = getChildAt(0);
        ViewGroup.LayoutParams lp = viewAppBarLayout.getLayoutParams();
        // Example: a hider of 50, a list of 400 and an item minimum of 60 give a minimum of 50+120
        // = 170, a maximum of 450, and a first-child height of 280.
        lp.height = maxAvailableHeight - minHeight;  //available height for items

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
