package com.fenlerel.util.sdenv;

import android.os.FileObserver;

import java.util.Timer;

public final class SdFileObserver extends FileObserver
{
    public SdFileObserver(String path)
    {
        super(path);
        startWatching();
    }

    @Override
    public final void onEvent(int event, String path)
    {
        try {
            if (path == null) return; // event without path - weird
            // suppress unsubscribed events (hopefully)
            if ((event & FileObserver.ALL_EVENTS) == 0) return;
            // suppress access events if no broadcast to send them
            if (SdEnvironment.pendingVolumes.isEmpty()) return;
            // suppress event flood
            synchronized (SdEnvironment.class) {
                if (SdEnvironment.refreshTimer == null)
                    SdEnvironment.refreshTimer = new Timer();
                SdEnvironment.changeListener = new SdRescanTask();
                SdEnvironment.refreshTimer.schedule(SdEnvironment.changeListener, 500L);
            }
        } catch (Throwable th) {} // crash protection
    }
}
