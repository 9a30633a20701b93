/*
 * Runnable that, when run, passes d0_2.m to the b_2 listener's d method.
 */
package com.android.billingclient.api;

public final class r0_2 implements Runnable {

    public final b_2 b;

    public r0_2(b_2 listener) {
        this.b = listener;
    }

    @Override
    public final void run() {
        b.d(d0_2.m);
    }
}
