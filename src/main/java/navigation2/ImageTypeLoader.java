/*
 * Bundles four collaborators, each set once in the constructor and exposed as a final field: image
 * header parsers, a source of cursors for Uris, a byte array pool and a content resolver.
 */
package navigation2;

import android.content.ContentResolver;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.util.List;

public final class ImageTypeLoader {
    /**
     * Created when this class loads, so it is a distinct object from UriFragmentFactory.INSTANCE.
     */
    public static final UriFragmentFactory factory = new UriFragmentFactory();
    public final UriCursorSource cursorProvider;
    public final ArrayPool byteArrayPool;
    public final ContentResolver resolver;
    public final List<ImageHeaderParser> parsers;

    public ImageTypeLoader(List<ImageHeaderParser> parsers, UriCursorSource cursorProvider, ArrayPool byteArrayPool, ContentResolver resolver) {
        this.cursorProvider = cursorProvider;
        this.byteArrayPool = byteArrayPool;
        this.resolver = resolver;
        this.parsers = parsers;
    }
}
