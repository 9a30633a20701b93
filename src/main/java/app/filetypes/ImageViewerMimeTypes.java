/*
 * Picks a string set by the kind field. Kind 0 first touches ImageViewerFilesFilter.INSTANCE, then
 * returns FileExtFilter.unionOf over the ImageViewer "mimes" set of the "filetypes-fc" component.
 * Every other kind returns a read-only view of an "exts" set from a different section. The get
 * method returns Object through the raw Guava Supplier.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageViewerFilesFilter;
import com.fenlerel.office.Component;

import java.util.Collections;
import java.util.Set;

import com.google.common.base.Supplier;

public final class ImageViewerMimeTypes implements Supplier {
    public static final ImageViewerMimeTypes FIRST = new ImageViewerMimeTypes(0);
    public static final ImageViewerMimeTypes SECOND = new ImageViewerMimeTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public ImageViewerMimeTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Reading the field initializes that class first.
                final ImageViewerFilesFilter viewerFilter = ImageViewerFilesFilter.INSTANCE;
                // The field read above runs ImageViewerFilesFilter's static setup before this
                // lookup, so the two steps must stay in this order.
                return FileExtFilter.unionOf(
                        Component.getStringSet(
                                "filetypes-fc", "ImageViewer", "mimes"
                        )
                );
            }
            default: {
                // The unmodifiable wrapper throws NullPointerException on a null lookup result and
                // UnsupportedOperationException on any change.
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "AquaMail", "exts"));
            }
        }
    }
}
