package com.fenlerel.office;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The host of the browser fragments, as the office screens see it.
 */
public final class OfficeHost {
    private OfficeHost() {
    }

    public interface Callbacks {
        /**
         * Opens a location in the browser; entryUri, if given, is selected there.
         */
        void openLocation(@NonNull Uri uri, @Nullable Uri entryUri, @Nullable Bundle extras);
    }
}
