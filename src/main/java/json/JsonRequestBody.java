/*
 * Sends one non-null value as a JSON request body. writeTo gets a writer from the factory for the
 * stream and content type, then writes the value, wrapping it in a single-key object when rootName
 * is set, and then flushes.
 */
package json;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import http.RequestBody2;
import jsonimpl.JsonValueWriter;
import serialization.ValueWriter;
import serialization.ValueWriterFactory;

public final class JsonRequestBody extends RequestBody2 {
    public final ValueWriterFactory factory;
    public final Object value;
    // When set, the value is written inside an object under this name.
    public String rootName;

    public JsonRequestBody(ValueWriterFactory converterFactory, Object value) {
        super("application/json; charset=UTF-8");
		// Both arguments are checked here, so a null fails at construction with
		// NullPointerException rather than later in writeTo.
		Objects.requireNonNull(converterFactory);
        this.factory = converterFactory;
        Objects.requireNonNull(value);
        this.value = value;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        ValueWriter valueWriter = this.factory.createWriter(out, this.contentType());
        // When rootName is set, the factory must return a JsonValueWriter, since it is cast to
        // reach its underlying writer; with rootName "data" the output is {"data": value}.
        if (this.rootName != null) {
            ((JsonValueWriter)valueWriter).writer.beginObject();
            final JsonValueWriter jsonWriter = (JsonValueWriter)valueWriter;
            final String name = this.rootName;
            jsonWriter.writer.name(name);
        }

        valueWriter.write(false, this.value);
        if (this.rootName != null) {
            ((JsonValueWriter)valueWriter).writer.endObject();
        }

        // Pushes buffered output into out; this method does not close the stream.
        valueWriter.flush();
    }
}
