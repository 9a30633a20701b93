/*
 * Returns one of two string sets by the kind field. Kind 0 touches
 * ImageViewerFilesFilter.INSTANCE, then passes the ImageViewer "exts" set of the "filetypes-fc"
 * component to FileExtFilter.unionOf. Any other kind gives a read-only view of an "exts" set from
 * another section. The lookup is repeated on each call.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageViewerFilesFilter;
import com.fenlerel.office.Component;

import java.util.Collections;
import java.util.Set;

import com.google.common.base.Supplier;

public final class ViewerExtTypes implements Supplier {
    public static final ViewerExtTypes FIRST = new ViewerExtTypes(0);
    public static final ViewerExtTypes SECOND = new ViewerExtTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public ViewerExtTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Reading the field initializes that class first.
                final ImageViewerFilesFilter viewerFilter = ImageViewerFilesFilter.INSTANCE;
                // The INSTANCE read above comes first, so ImageViewerFilesFilter has run its
                // static setup before this lookup.
                return FileExtFilter.unionOf(
                        Component.getStringSet(
                                "filetypes-fc", "ImageViewer", "exts"
                        )
                );
            }
            default: {
                // Writes to this view throw UnsupportedOperationException, and a null lookup
                // result makes it throw NullPointerException.
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "UBReader", "exts"));
            }
        }
    }
}
