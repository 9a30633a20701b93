/*
 * Builds an image-type string set chosen by the integer kind fixed in each instance, handed out
 * through the raw Guava Supplier so callers get Object and must cast. Kind 0 copies the filter
 * library's image extension set and adds two entries. Any other kind returns a read-only view of a
 * string set from the "filetypes-fc" component.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.office.Component;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.google.common.base.Supplier;

public final class ImageFileTypes implements Supplier {
    public static final ImageFileTypes FIRST = new ImageFileTypes(0);
    public static final ImageFileTypes SECOND = new ImageFileTypes(1);

    // 0 selects the first value, any other kind the second
    public final int kind;

    public ImageFileTypes(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                // Copying into a new HashSet keeps the additions below out of the supplier's own
                // set, and every call builds a fresh copy.
                final Set<String> imageExts = new HashSet<>(ImageFilesFilter.imageExtsSupplier.get());
                // A HashSet drops duplicates, so if the base set already holds "gif", the result
                // grows by one entry, not two.
                imageExts.addAll(Arrays.asList(
                    "gif",
                    "tiff"
                ));
                return Collections.unmodifiableSet(imageExts);
            }
            default: {
                return Collections.unmodifiableSet(Component.getStringSet(
                        "filetypes-fc", "AquaMail", "mimes"));
            }
        }
    }
}
