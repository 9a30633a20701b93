package codec;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Turns a cache key into a name that is safe as a single file name: every character other than
 * letters, digits and "_-!.~'()*" is percent-encoded, so "/" and ":" can't make paths.
 */
public final class FileNameEncoder {

    @NonNull
    public static String encode(@NonNull String key) {
        return Uri.encode(key);
    }
}
