/*
 * Returns one of two string sets chosen by kind, through the raw Guava Supplier. Kind 0 loads
 * UBReaderFilesFilter, then passes the UBReader "exts" set of the "filetypes-fc" component to
 * FileExtFilter.unionOf. Other kinds wrap an "exts" set from a different section as read-only.
 * Each call repeats the lookup.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.UBReaderFilesFilter;
import com.fenlerel.office.Component;

import java.util.Collections;
import java.util.Set;

import com.google.common.base.Supplier;

public final class UBReaderExtTypes implements Supplier {
    public static final UBReaderExtTypes FIRST = new UBReaderExtTypes(0);
    public static final UBReaderExtTypes SECOND = new UBReaderExtTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public UBReaderExtTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Reading the field initializes that class first.
                final Supplier<Set<String>> ubReaderMimes = UBReaderFilesFilter.ubReaderMimesSupplier;
                // The supplier field is only read, not called, so UBReaderFilesFilter's static
                // setup runs before this lookup.
                return FileExtFilter.unionOf(
                        Component.getStringSet(
                                "filetypes-fc", "UBReader", "exts"
                        )
                );
            }
            default: {
                // unmodifiableSet throws NullPointerException on a null lookup result, and the
                // view blocks writes.
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "MusicPlayerPlaylist", "exts"));
            }
        }
    }
}
