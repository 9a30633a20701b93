/*
 * Turns an object into JSON text using the encoders and null handling from a JsonConfig.
 */
package encoding.json;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import w5.a_2;

public final class JsonStringEncoder implements a_2 {
    public final JsonConfig config;

	@NonNull
	public String encodeToString(@NonNull Object obj) {
        final StringWriter stringWriter = new StringWriter();

        try {
            encodeTo(obj, stringWriter);
        } catch (IOException e) {
            // StringWriter does not perform IO operations so this would never happen
        }
        return stringWriter.toString();
    }

    public void encodeTo(@NonNull Object obj, @NonNull Writer writer) throws IOException {
        // A new writer is made on each call from the config's live maps, so encoders registered
        // later apply to later calls.
        JsonValueWriter valueWriter = new JsonValueWriter(writer,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues);
        valueWriter.encodeObject(obj);
        valueWriter.ensureActive();
        // Flushing pushes buffered JSON out to the caller's writer before returning.
        valueWriter.writer.flush();
    }

    public JsonStringEncoder(JsonConfig config) {
        this.config = config;
    }

}
