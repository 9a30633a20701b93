/*
 * Pages a two-tab view of shared files: position 0 lists items shared with the user, any other
 * position items shared by the user. createFragment builds each page's arguments, using
 * pendingArgs once per page, and keeps a weak reference to the fragment it creates. When one
 * page's view detaches, the other page's fragment reports its location to its container. Both
 * arrays have two slots, matching getItemCount.
 */
package app.sharedfiles;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import accounts.CloudUris;

import com.fenlerel.fragments.sharedfiles.SharedFilesContentFragment;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class SharedFilesPagerAdapter extends FragmentStateAdapter {
    public final Uri uri;
    public final boolean openingLink;
    /**
     * Indexed by page position. A non-null entry is merged into the next fragment created for that
     * page and then cleared.
     */
    public final Bundle[] pendingArgs;
    /**
     * Weak, so the adapter does not keep destroyed fragments alive; an entry can be null or
     * cleared.
     */
    public final WeakReference<SharedFilesContentFragment>[] fragmentRefs;

    public static final PagerCompanion Companion = new PagerCompanion();

    public SharedFilesPagerAdapter(final FragmentActivity fragmentActivity, final Uri uri, final boolean openingLink) {
        super(fragmentActivity);
        this.uri = uri;
        this.openingLink = openingLink;
        this.pendingArgs = new Bundle[2];
        this.fragmentRefs = new WeakReference[2];
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public Fragment createFragment(final int n) {
        final SharedType withMe = SharedType.WithMe;
        SharedType type;
        // Every position except 0 maps to ByMe.
        if (n == 0) {
            type = withMe;
        } else {
            type = SharedType.ByMe;
        }
        final SharedFilesContentFragment instance = new SharedFilesContentFragment();
        final Bundle arguments = new Bundle();
        final Bundle[] pendingArgs = this.pendingArgs;
        final Bundle pendingSubArgs = pendingArgs[n];
        if (pendingSubArgs != null) {
            // Pending values are merged first, so the folder_uri and SharedFilesType keys set
            // below replace any pending values with the same keys.
            arguments.putAll(pendingSubArgs);
            pendingArgs[n] = null;
        }
        final Uri rootUri = CloudUris.getRootUri();
        // The folder is the cloud root uri with the type's path appended as one more segment.
        arguments.putParcelable("folder_uri", rootUri.buildUpon().appendPath(type.path).build());
        arguments.putSerializable("SharedFilesType", type);
        // Only the WithMe page receives the shared-link uri and the opening-link flag.
        if (type == withMe) {
            arguments.putParcelable("xargs-shared-link-uri", this.uri);
            arguments.putBoolean("xargs-opening-link", this.openingLink);
        }
        instance.setArguments(arguments);
        // Replaced on every recreation, so it always points at the latest fragment for that
        // position.
        this.fragmentRefs[n] = new WeakReference(instance);
        return (Fragment)instance;
    }

    @Override
    public void onViewDetachedFromWindow(final FragmentViewHolder holder) {
        // the page that stays visible is the other one
        int n;
        // The item id is treated as the page position: detaching page 0 updates page 1, and
        // detaching any other page updates page 0.
        if ((int)holder.getItemId() == 0) {
            n = 1;
        } else {
            n = 0;
        }
        final Reference reference = this.fragmentRefs[n];
        if (reference == null) {
            return;
        }
        final BasicBrivaRia fragment = (SharedFilesContentFragment)reference.get();
        if (fragment == null) {
            return;
        }
        // Reports the remaining page's path so the container's location follows the page now
        // shown.
        fragment.container.onLocationChanged(fragment.getLocationPath(), fragment);
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Companion object holder; it has no members.
     */
    public static final class PagerCompanion {}
}
