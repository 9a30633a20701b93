/*
 * Ties a fragment's lifecycle to the shared SdEnvironment watch state. Resuming registers the
 * fragment as a listener, rescans volumes and restarts the file watchers. Pausing unregisters it
 * and tears the watchers down once no listener is left. All shared state is changed under the
 * SdEnvironment class lock, which SdRescanTask and SdFileObserver also take.
 */
package com.fenlerel.util.sdenv;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;

public final class FragmentSdWatcher implements DefaultLifecycleObserver
{
    public final BrivaRia fragment;

    public FragmentSdWatcher(SdChangeListener scl)
    {
        // The cast requires the listener to be a BrivaRia as well; any other SdChangeListener
        // fails here with ClassCastException.
        fragment = (BrivaRia) scl;
    }

    @Override
    public final void onPause(@NonNull LifecycleOwner owner)
    {
        synchronized (SdEnvironment.class) {
            SdEnvironment.pendingVolumes.remove(fragment);
            // nobody is listening any more
            if (SdEnvironment.pendingVolumes.isEmpty()) {
                SdEnvironment.stopWatchers();
                SdEnvironment.cachedPaths = null;
            }
        }
    }

    @Override
    public final void onResume(@NonNull LifecycleOwner owner)
    {
        synchronized (SdEnvironment.class) {
            // Existing watchers are stopped first so that a repeated resume does not leave two
            // sets running.
            if (SdEnvironment.watchers != null)
                SdEnvironment.stopWatchers();
            SdEnvironment.pendingVolumes.add(fragment);
            // The fresh list is cached so that SdRescanTask can later compare against it.
            SdEnvironment.cachedPaths = SdEnvironment.refreshVolumes();
            SdEnvironment.startWatching(SdEnvironment.cachedPaths);
        }
    }
}
