package encoders;

import com.google.firebase.encoders.EncodingException;

/**
 * An encoder that always throws an {@link EncodingException} when it's invoked. It is the default
 * fallback used when the given type doesn't have an encoder associated with it.
 */
public final class ThrowingEncoder implements w5.d_2 {
    /**
     * Stateless, so one shared instance serves as every builder's default fallback.
     */
    public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

    @Override
    public void encode(Object o, Object context) {
        // getClass() makes a null object throw NullPointerException instead of EncodingException.
        throw new EncodingException(
                "Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }
}
