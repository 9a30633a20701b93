/*
 * Adapts a URI lookup result into a folder-open request: when onResult fires, the stored
 * fragment's openContainingFolder receives the stored entry together with the delivered URI, which
 * may be null.
 */
package app.brivaria;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;

import filesource.FileEntry;

public final class FragmentUriCallback implements UriOps.UriCallback {
    public final BrivaRia fragment;
    public final FileEntry entry;

    public FragmentUriCallback(BrivaRia fragment, FileEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public final void onResult(@Nullable Uri uri) {
        fragment.openContainingFolder(entry, uri);
    }
}
