package encoders;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.proto.b_2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** An encoder that uses a set of registered object encoders to encode a data object to protobuf. */
public final class ProtobufEncoder {
    /**
     * Keyed by exact runtime class; lookups never match a superclass or interface entry.
     */
    public final Map<Class<?>, w5.d_2<?>> objectEncoders;
    public final Map<Class<?>, w5.f_2<?>> valueEncoders;
    public final w5.d_2<Object> fallbackEncoder;

    public ProtobufEncoder(
            Map<Class<?>, w5.d_2<?>> objectEncoders,
            Map<Class<?>, w5.f_2<?>> valueEncoders,
            w5.d_2<Object> fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /** Encodes the given object to the outputstream using the set of encoders in this encoder. */
    public void encode(@NonNull Object object, @NonNull OutputStream output) throws IOException {
        // The context is built before the null check, so it exists even when nothing is written.
        b_2 context = new b_2(output, objectEncoders, valueEncoders, fallbackEncoder);
        // A null object writes nothing to the stream and returns normally.
        if (object != null) {
            // The top-level object must have an object encoder; value encoders and the fallback
            // are not tried here.
            w5.d_2 encoder = (w5.d_2) objectEncoders.get(object.getClass());
            if (encoder == null) {
                throw new EncodingException("No encoder for " + object.getClass());
            }
            encoder.encode(object, context);
        }
    }

    /** Builder for {@link ProtobufEncoder}. */
    public static final class EncoderBuilder implements x5.b_2 {
        public final HashMap<Class<?>, w5.d_2<?>> objectEncoders = new HashMap<>();
        public final HashMap<Class<?>, w5.f_2<?>> valueEncoders = new HashMap<>();
        /**
         * Default fallback, which always throws when invoked.
         */
        public ThrowingEncoder fallbackEncoder = ThrowingEncoder.INSTANCE;

        /**
         * Registers the given encoder as the encoder for the values of type `type`.
         *
         * <p>Registering a new encoder for a type that previously had an encoder registered
         * overwrites the previously registered encoder.
         */
        @Override
        @NonNull
        public x5.b_2 a(@NonNull Class type, @NonNull w5.d_2 encoder) {
            // Registering an object encoder drops any value encoder for the same type, leaving
            // this one for it.
            objectEncoders.put(type, encoder);
            valueEncoders.remove(type);
            return this;
        }

        public ProtobufEncoder build() {
            // Maps are copied, so later registrations on the builder never change an already built
            // encoder.
            return new ProtobufEncoder(
                    new HashMap<>(objectEncoders),
                    new HashMap<>(valueEncoders),
                    fallbackEncoder);
        }
    }
}
