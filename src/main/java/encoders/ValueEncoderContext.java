/*
 * Single-use context: the first boolean or String write goes to the backing encoder with the
 * stored descriptor and inlineFlag, and valueEncoded then blocks every later write.
 */
package encoders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.proto.b_2;

import java.io.IOException;

import w5.c_2;
import w5.g_2;

/**
 * An encoder context that is directly backed by a {@link b_2} and only encodes a single value.
 * Any attempt to encode a second value fails.
 */
public final class ValueEncoderContext implements g_2 {
    public final b_2 encoder;
    public boolean valueEncoded;
    public boolean inlineFlag;
    public c_2 descriptor;

    public ValueEncoderContext(b_2 encoder) {
        this.valueEncoded = false;
        this.inlineFlag = false;
        this.encoder = encoder;
    }

    @Override
    @NonNull
    public g_2 f(boolean value) throws IOException {
        // The flag is checked before writing, so a rejected second call leaves the output
        // unchanged.
        if (valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        valueEncoded = true;
        // Booleans are written as the integer 1 for true and 0 for false through the encoder's e
        // method.
        encoder.e(descriptor, value ? 1 : 0, inlineFlag);
        return this;
    }

    @Override
    @NonNull
    public g_2 e(@Nullable String value) throws IOException {
        if (valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        valueEncoded = true;
        encoder.g(descriptor, value, inlineFlag);
        return this;
    }
}
