/*
 * Ties a DrawerController to its NavDrawerAdapter, RecyclerView and DrawerLayout. The constructor
 * registers itself as the controller's helper and creates the adapter, and updateDrawer later
 * fills recyclerView and the adapter's entries. scrollToLocation remembers the current location
 * and selects the drawer entry whose URI matches it, using selectEntry, which keeps a single
 * selected entry and scrolls to it.
 */
package app.drawer;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UriUtils;
import app.storage.uri.StorageUriUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.TwoPaneMaterialLayout;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.NoIntentEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.safpermrequest.SafRequestOp;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

/**
 * Navigation drawer for our app. Displays a list of entry.
 */
public final class NavDrawerHelper {

    public final DrawerController controller;
    public final NavDrawerAdapter adapter;

    public RecyclerView recyclerView;
    /**
     * Null until assigned elsewhere; closeDrawer does nothing while it is null.
     */
    public DrawerLayout drawerLayout = null;
    public int gravity = GravityCompat.START;

    /**
     * Last location passed to scrollToLocation, even a null one; updateDrawer reuses it after a
     * rebuild.
     */
    public LocationInfo location;

    /**
     * @prereq controller.drawerHelper == null
     * @param controller drawer-controller instance
     */
    public NavDrawerHelper(DrawerController controller) {
        this.controller = controller;

        // The helper claims the controller only if no helper is attached yet. This assignment must
        // come before the adapter is created, because the adapter's constructor reads
        // controller.drawerHelper.
        NavDrawerHelper altParam = controller.drawerHelper;
        if (altParam != this) {
            if (com.fenlerel.android.ui.Debug.checkAssert(altParam == null)) {
                controller.drawerHelper = this;
            }
        }

        adapter = new NavDrawerAdapter(controller);
    }


    public final void closeDrawer() {
        if (drawerLayout == null)
            return;

        this.drawerLayout.closeDrawer(gravity);
    }

    /**
     * Requires recyclerView to be set and pos to lie within entries. The selection is cleared
     * first, so only one entry stays selected.
     */
    public final void selectEntry(int pos) {
        FileEntry fe = adapter.entries.get(pos);
        adapter.selection.clear();
        adapter.selection.toggle(fe);
        recyclerView.smoothScrollToPosition(pos);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("PointlessBooleanExpression")
    public final void scrollToLocation(LocationInfo loc) {
        location = loc;
        if (loc == null || loc.uri == null)
            return;

        // The location keeps only the largestFolders query parameter, while entries keep
        // clearBackStack and largestFolders, so the prefix tests compare normalized path strings.
        String stopPathString = UriUtils.normalizePath(UriUtils.keepQueryParams(UriOps.unwrapDeepSearch(loc.uri), "largestFolders")).toString();
        Uri locationUri = StorageUriUtils.normalizeStorageUri(loc.uri);
        UriOps.isOtherMsCloudAccount(loc.uri);

        for (FileEntry entry : adapter.entries) {
            entry.rescan();
        }

        int i;
        int bestPrefixIdx = -1;
        // The loop ends with i at the matching entry. Vault, Downloads and screenshot locations
        // break only on their own dedicated entry.
        for (i = 0; i < adapter.getItemCount(); i++) {
            FileEntry fe = adapter.entries.get(i);
            if (fe instanceof NoIntentEntry)
                continue;
            String iterationPathString = UriUtils.normalizePath(UriUtils.keepQueryParams(fe.getUri(), "clearBackStack", "largestFolders")).toString();
            if (Vault.isPremium() && VaultUtils.isVaultUri(Uri.parse(stopPathString))
                    && fe.getUri().equals(FileEntry.vaultUri)) {
                break;
            }
            if (stopPathString.contains(UriUtils.getDownloadsFolderUri().toString()) &&
                    iterationPathString.equals(UriUtils.getDownloadsFolderUri().toString())) {
                break;
            }
            if (UriUtils.isScreenshotsFolder(Uri.parse(stopPathString)) && "screenshots".equals(fe.getUri().getScheme())) {
                break;
            }
            // A prefix match selects the entry at once, except for vault, Downloads and screenshot
            // locations, which keep searching so that a broader entry such as a storage root does
            // not win.
            if (!TextUtils.isEmpty(iterationPathString) && stopPathString.startsWith(iterationPathString)) {
                // disk usage analyzer locations only clear the selection
                if ((loc.name != null && loc.name.contains(BaseApplication.get().getString(R.string.not_supported_analyzer_title)) == true) || false) {
                    // An analyzer location whose name contains the unsupported-analyzer title
                    // leaves nothing selected and returns.
                    fe.rescan();
                    adapter.selection.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                // ensure path set properly
                if (!VaultUtils.isVaultUri(loc.uri) && !stopPathString.contains(UriUtils.getDownloadsFolderUri().toString())
                    && !UriUtils.isScreenshotsFolder(Uri.parse(stopPathString))) {
                    break;
                }
            } else {
                // Without a prefix match, the entry's URI is converted to a SAF URI and
                // normalized, and equality with the normalized location selects it.
                Uri normalizedUri = StorageUriUtils.normalizeStorageUri(SafRequestOp.toSafUri(fe.getUri()));
                if (normalizedUri != null && normalizedUri.equals(locationUri)) {
                    break;
                }
                if (bestPrefixIdx == -1 && !TextUtils.isEmpty(iterationPathString) && stopPathString.startsWith(iterationPathString)) {
                    bestPrefixIdx = i;
                }
            }
        }
        // no exact match found
        if (i >= adapter.getItemCount()) {
            // Running off the end of the list means no entry matched.
            i = -1;
        }
        // A loop match is selected. Otherwise the fallback index is used, and when there is none
        // the current selection is left unchanged.
        if (i > -1) {
            bestPrefixIdx = i;
        } else if (bestPrefixIdx <= -1) {
            return;
        }
        selectEntry(bestPrefixIdx);
    }

    public final TwoPaneMaterialLayout getTwoPaneLayout() {
        // Returns null when the activity has no split_view.
        View root = controller.activity.findViewById(R.id.split_view);
        return (TwoPaneMaterialLayout) root;
    }

}
