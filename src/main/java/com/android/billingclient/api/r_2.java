/*
 * Callable that runs the client's zzg service call with the stored API version, sku, type and
 * extras, the package name from client.e and null as the fifth argument, and returns its result. A
 * RemoteException from the service reaches whoever runs the Callable, such as an executor's
 * Future.
 */
package com.android.billingclient.api;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class r_2 implements Callable {

    public final d_2 b;

    public final int d;

    public final String e;

    public final String g;

    public final Bundle k;

    public r_2(d_2 client, int apiVersion, String sku, String type, f_2 otherParams, Bundle extras) {

        this.b = client;
        this.d = apiVersion;
        this.e = sku;
        this.g = type;
        this.k = extras;
    }

    @Override
    public final Object call() throws RemoteException {
        d_2 client = this.b;
        int apiVersion = this.d;
        String sku = this.e;
        String type = this.g;
        Bundle extras = this.k;
        return client.f.zzg(apiVersion, client.e.getPackageName(), sku, type, null, extras);
    }
}
