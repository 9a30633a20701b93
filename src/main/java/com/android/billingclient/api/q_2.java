/*
 * Runnable that, when run, passes d0_2.m and null to the o_2 listener's b method.
 */
package com.android.billingclient.api;

public final class q_2 implements Runnable {

    public final o_2 b;

    public q_2(o_2 listener) {
        this.b = listener;
    }

    @Override
    public final void run() {
        b.b(d0_2.m, null);
    }
}
