/*
 * Connects a LoaderManager to one DirectoryLoader. onCreateLoader hands back that same loader, and
 * each finished load's ListState goes to that loader's own callbacks through onResultDelivered; a
 * reset does nothing.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fenlerel.android.ui.Debug;

import app.files.ui.ListState;

public final class LoaderResultListener implements LoaderManager.LoaderCallbacks {
    public final DirectoryLoader loader;

    public LoaderResultListener(DirectoryLoader loader) {
        this.loader = loader;
    }

    @NonNull
    @Override
    public Loader<ListState> onCreateLoader(int id, Bundle args) {
        // The one wrapped loader is returned for every create call, so only loader id 0 is
        // expected here.
        Debug.assrt(id == 0);
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, @Nullable Object o) {
        ListState result = (ListState) o;

        // This uses the field this.loader, not the Loader parameter, so the result reaches the
        // callbacks held by the wrapped DirectoryLoader. A null result is passed on unchanged.
        this.loader.callbacks.onResultDelivered(result);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
