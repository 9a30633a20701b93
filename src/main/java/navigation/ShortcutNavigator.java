/*
 * Opens a uri either with one navigation or, for shortcut extras, as a walk through each
 * breadcrumb level, so the back stack follows the folder path. Every navigation goes through
 * SafeNavigation, and each step of a walk carries the xargs-part-of-shortcut marker.
 */
package navigation;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;

import java.util.List;

public final class ShortcutNavigator {
    public static void openUri(FragmentNavigator navigator, @NonNull Uri uri, @Nullable Uri selectUri, @Nullable Bundle extras) {
        if (extras != null) {
            // Caller extras must not already carry the step marker; a failed check is only
            // reported and does not stop the call.
            Debug.checkAssert(!extras.containsKey("xargs-part-of-shortcut"));
        }

        if (Debug.assertNot(uri == null) || Debug.assertNot(uri.getScheme() == null)) {
            return;
        }

        if (extras != null && extras.getBoolean("xargs-shortcut")) {
            // For shortcut navigation, navigate step by step
            List<LocationInfo> locationInfoList = UriOps.getLocationInfo(uri);
            // If getLocationInfo returns null, control falls through to a single direct navigation
            // with the original extras. A breadcrumb list from the extras replaces the computed
            // list only when a computed list exists.
            if (locationInfoList != null) {
                // use the breadcrumb from the Bundle if it has one
                if (extras.containsKey("category_folder_breadcrumb")) {
                    locationInfoList = extras.getParcelableArrayList("category_folder_breadcrumb");
                }
                if (Debug.assertNot(locationInfoList.isEmpty())) {
                    return;
                }
                int size = locationInfoList.size();
                for (int i = 0; i < size; i++) {
                    LocationInfo locationInfo = locationInfoList.get(i);
                    // Example with three levels: step 0 gets a fresh bundle with clearBackStack
                    // and the marker, and step 1 gets only the marker. Step 2 gets a copy of the
                    // caller's extras plus the marker, together with selectUri. With a single
                    // level, that one step gets the copy, clearBackStack and the marker.
                    Bundle args = i == size - 1 ? new Bundle(extras) : null;
                    if (i == 0) {
                        if (args == null) {
                            args = new Bundle();
                        }
                        args.putBoolean("clearBackStack", true);
                    }
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putBoolean("xargs-part-of-shortcut", true);
                    SafeNavigation.safeNavigate(navigator, locationInfo.uri, i == size - 1 ? selectUri : null, args);
                }
                return;
            }
        }

        // Non-shortcut opens pass the caller's extras through untouched.
        SafeNavigation.safeNavigate(navigator, uri, selectUri, extras);
    }
}
