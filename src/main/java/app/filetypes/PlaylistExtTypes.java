/*
 * Returns a string set based on the kind each instance holds. Kind 0 loads PlaylistFilter through
 * its supplier field, then passes the MusicPlayerPlaylist "exts" set of the "filetypes-fc"
 * component to FileExtFilter.unionOf. Other kinds return a read-only view of a "mimes" set from
 * another section.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.PlaylistFilter;
import com.fenlerel.office.Component;

import java.util.Collections;
import java.util.Set;

import com.google.common.base.Supplier;

public final class PlaylistExtTypes implements Supplier {
    public static final PlaylistExtTypes FIRST = new PlaylistExtTypes(0);
    public static final PlaylistExtTypes SECOND = new PlaylistExtTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public PlaylistExtTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Reading the field initializes that class first.
                final Supplier<Set<String>> playlistExts = PlaylistFilter.playlistExtsSupplier;
                // The supplier field is read but never queried here; only class loading matters
                // before this lookup.
                return FileExtFilter.unionOf(
                        Component.getStringSet(
                                "filetypes-fc", "MusicPlayerPlaylist", "exts"
                        )
                );
            }
            default: {
                // A null set from the lookup makes unmodifiableSet throw NullPointerException, and
                // the result cannot be modified.
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "MusicPlayer", "mimes"));
            }
        }
    }
}
