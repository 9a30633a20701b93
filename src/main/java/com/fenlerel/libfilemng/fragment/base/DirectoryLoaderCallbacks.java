/*
 * Connects a DirectoryLoader to LoaderManager: onCreateLoader returns the existing loader instead
 * of building one, and each finished result goes to the loader's listener.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fenlerel.android.ui.Debug;

import app.browser.vault.DirLoadResult;

public final class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    public final DirectoryLoader directoryLoader;
    public final int loaderId;

    public DirectoryLoaderCallbacks(DirectoryLoader loader) {
        this.directoryLoader = loader;
        this.loaderId = 0;
    }

    @Override
    public final Loader<DirLoadResult> onCreateLoader(int id, Bundle args) {
        // initLoader registers id 0, matching loaderId.
        Debug.checkAssert(loaderId == id);

        return directoryLoader;
    }

    @Override
    public final void onLoadFinished(Loader loader, @Nullable Object result) {
        DirLoadResult dlr = (DirLoadResult) result;

        // A null result is passed on as is.
        directoryLoader.listener.onResultLoaded(dlr);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
