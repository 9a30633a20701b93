/*
 * Callback for a directory update; each flag is null when the update did not carry it.
 */
package com.fenlerel.updatemanager;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DirUpdateListener {

    void onDirectoryUpdated(@NonNull Uri uri, @Nullable Boolean addedToFavorite, @Nullable Boolean addedToShared);
}
