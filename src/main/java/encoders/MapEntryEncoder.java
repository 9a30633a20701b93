/*
 * Encoder for Map.Entry values: it passes the entry's key and then its value to the context's d
 * method, each paired with its own b_2 field; a value that is not an entry fails the cast.
 */
package encoders;

import java.io.IOException;
import java.util.Map;

/** Encodes a map entry as its key and value fields. */
public final class MapEntryEncoder implements w5.d_2 {

    public static final MapEntryEncoder INSTANCE = new MapEntryEncoder();

    @Override
    public void encode(Object value, Object target) throws IOException {
        Map.Entry entry = (Map.Entry) value;
        w5.e context = (w5.e) target;
        context.d(com.google.firebase.encoders.proto.b_2.g, entry.getKey());
        context.d(com.google.firebase.encoders.proto.b_2.h, entry.getValue());
    }
}
