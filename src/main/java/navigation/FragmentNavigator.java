/*
 * Host navigation contract: move to a folder uri, optionally selecting an entry, and report the
 * current fragment; SafeNavigation calls navigateLegacy.
 */
package navigation;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface FragmentNavigator {
    void navigateTo(@NonNull Uri currentUri, @Nullable Uri selectUri, @Nullable Bundle extras);

    Fragment getCurrentFragment();

    @Deprecated
    void navigateLegacy(@NonNull Uri uri, @Nullable Uri selectEntryUri, @Nullable Bundle extras);
}
