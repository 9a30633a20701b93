package com.fenlerel.android.ui.modaltaskservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.privovia.PrivoViaService;

/**
 * Connection of a screen to the task service: while bound, service is the running service, so the
 * screen can cancel one of its tasks.
 */
public final class PrivoViaConnection implements ServiceConnection {
    public PrivoViaService service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof TaskServiceBinder)
            service = ((TaskServiceBinder) binder).manager;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
