/*
 * Returns a string set chosen by the instance's kind, recomputed on every get call. Kind 0 loads
 * VideoPlayerFilesFilter, then passes the VideoPlayer "exts" set of the "filetypes-fc" component
 * to FileExtFilter.unionOf. Any other kind returns a read-only view of a "mimes" set from a
 * different section.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.VideoPlayerFilesFilter;
import com.fenlerel.office.Component;

import java.util.Collections;
import java.util.Set;

import com.google.common.base.Supplier;

public final class VideoPlayerExtTypes implements Supplier {
    public static final VideoPlayerExtTypes FIRST = new VideoPlayerExtTypes(0);
    public static final VideoPlayerExtTypes SECOND = new VideoPlayerExtTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public VideoPlayerExtTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Reading the field initializes that class first.
                final Set<String> videoExts = VideoPlayerFilesFilter.extensionsSupplier;
                // The field read above must come first, so VideoPlayerFilesFilter's static
                // initialization has run before this lookup.
                return FileExtFilter.unionOf(
                        Component.getStringSet(
                                "filetypes-fc", "VideoPlayer", "exts"
                        )
                );
            }
            default: {
                // A null lookup result makes unmodifiableSet throw NullPointerException, and
                // callers cannot change the returned set.
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "AutoConverter", "mimes"));
            }
        }
    }
}
