/*
 * Runs one billing service call as a Callable and reports the result to a b_2 listener instead of
 * returning it, so call returns null on every path.
 */
package com.android.billingclient.api;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class q0_2 implements Callable {

    public final d_2 b;

    public final a_2 d;

    public final b_2 e;

    public q0_2(d_2 client, a_2 params, b_2 listener) {
        this.b = client;
        this.d = params;
        this.e = listener;
    }

    @Override
    public final Object call() {
        d_2 client = this.b;
        a_2 params = this.d;
        b_2 listener = this.e;
        Objects.requireNonNull(client);
        Bundle bundle;
        try {
            // The service call gets the constant 9, the package name from client.e, field a of
            // params and extras built by zzb from params and client.b. Any exception is logged
            // with tag "BillingClient" and the listener gets d0_2.l.
            bundle = client.f.zzd(9, client.e.getPackageName(), params.a, zzb.zzc(params, client.b));
        } catch (Exception e) {
            zzb.zzp("BillingClient", "Error acknowledge purchase!", e);
            listener.d(d0_2.l);
            return null;
        }
        // On success, the response code and debug message read from the bundle are set on a g_2
        // builder, and the built result goes to the listener.
        int responseCode = zzb.zzb(bundle, "BillingClient");
        String debugMessage = zzb.zzk(bundle, "BillingClient");
        g_2.a_2 builder = g_2.a();
        builder.a = responseCode;
        builder.b = debugMessage;
        listener.d(builder.a());
        return null;
    }
}
