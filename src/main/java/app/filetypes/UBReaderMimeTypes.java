/*
 * Chooses a string set by the kind field. Kind 0 loads UBReaderFilesFilter and then passes the
 * UBReader "mimes" set of the "filetypes-fc" component to FileExtFilter.unionOf. Every other kind
 * returns a read-only view of a "mimes" set from another section. Callers receive Object and must
 * cast.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.UBReaderFilesFilter;
import com.fenlerel.office.Component;

import java.util.Collections;
import java.util.Set;

import com.google.common.base.Supplier;

public final class UBReaderMimeTypes implements Supplier {
    public static final UBReaderMimeTypes FIRST = new UBReaderMimeTypes(0);
    public static final UBReaderMimeTypes SECOND = new UBReaderMimeTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public UBReaderMimeTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Only kind 0 reaches the first branch; for example 1 and -2 both reach default.
        switch (kind) {
            case 0: {
                // Reading the field initializes that class first.
                final Supplier<Set<String>> ubReaderMimes = UBReaderFilesFilter.ubReaderMimesSupplier;
                return FileExtFilter.unionOf(
                        Component.getStringSet(
                                "filetypes-fc", "UBReader", "mimes"
                        )
                );
            }
            default: {
                // The read-only view throws UnsupportedOperationException on add or remove, and a
                // null lookup makes unmodifiableSet throw NullPointerException.
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "MusicPlayerPlaylist", "mimes"));
            }
        }
    }
}
