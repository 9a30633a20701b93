/*
 * Passes the position of each page that ViewPager2 selects to a function.
 */
package com.fenlerel.android.ui;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PageSelectedListener extends ViewPager2.OnPageChangeCallback {
    public final Function1<Integer, Unit> listener;

    @SuppressWarnings("unchecked")
    public PageSelectedListener(Function1<? super Integer, Unit> listener) {
        // The unchecked cast only narrows the static type; invoke only ever receives an Integer
        // position, which a parameter of a wider type accepts.
        this.listener = (Function1<Integer, Unit>) listener;
    }

    @Override
    public final void onPageSelected(int position) {
        listener.invoke(position);
    }
}
