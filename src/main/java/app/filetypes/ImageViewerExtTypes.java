/*
 * Returns one of two string sets chosen by the instance's kind, recomputed on every call with no
 * caching. Kind 0 hands the ImageViewer "exts" set of the "filetypes-fc" component to
 * FileExtFilter.unionOf. Any other kind, such as 1 or -3, wraps a "mimes" set from a different
 * section as read-only.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.office.Component;

import java.util.Collections;
import java.util.Set;

import com.google.common.base.Supplier;

public final class ImageViewerExtTypes implements Supplier {
    /**
     * These two shared instances cover both branches, and the public constructor allows other
     * kinds that behave like SECOND.
     */
    public static final ImageViewerExtTypes FIRST = new ImageViewerExtTypes(0);
    public static final ImageViewerExtTypes SECOND = new ImageViewerExtTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public ImageViewerExtTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Reading the field initializes that class first.
                final Set<String> imageMimes = ImageFilesFilter.imageMimes;
                return FileExtFilter.unionOf(
                        Component.getStringSet(
                                "filetypes-fc", "ImageViewer", "exts"
                        )
                );
            }
            default: {
                // Collections.unmodifiableSet throws NullPointerException if the lookup gives
                // null, and the view rejects add and remove.
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "UBReader", "mimes"));
            }
        }
    }
}
