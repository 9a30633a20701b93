/*
 * Writes one value as JSON through android.util.JsonWriter. encodeObject picks a form by type and
 * calls back into registered encoders, which use this same writer as their context to add named
 * fields or bare values. Field methods write a name followed by a value, and encodeField also
 * applies ignoreNullValues. Nesting is recursive, so a list of maps of encoded objects comes out
 * as nested arrays and objects.
 */
package encoding.json;

import android.util.Base64;
import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

import w5.c_2;
import w5.d_2;
import w5.f_2;
import w5.g_2;

public final class JsonValueWriter implements w5.e, g_2 {
	@SuppressWarnings("rawtypes")
	public final Map<Class<?>, d_2<?>> objectEncoders;
	@SuppressWarnings("rawtypes")
	public final Map<Class<?>, f_2<?>> valueEncoders;
	public final d_2<Object> fallbackEncoder;
	public boolean active = true;
    public final boolean ignoreNullValues; //when set on true, the fields with a null value will be ignored

    public final JsonWriter writer;

	public JsonValueWriter(@NonNull Writer writer,
					@NonNull Map<Class<?>, d_2<?>> objectEncoders,
                    @NonNull Map<Class<?>, f_2<?>> valueEncoders,
                    d_2<Object> fallbackEncoder,
                    boolean ignoreNullValues) {
		this.writer = new JsonWriter(writer);
		this.objectEncoders = objectEncoders;
		this.valueEncoders = valueEncoders;
		this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

	@NonNull
	@Override
	public w5.e a(@NonNull c_2 field, long value)
			throws IOException {
		// field.a supplies the JSON name. Long, int and boolean fields are always written and are
		// never skipped by ignoreNullValues.
		String name = field.a;
		ensureActive();
		writer.name(name);
		ensureActive();
		writer.value(value);
		return this;
	}

	@NonNull
	@Override
	public w5.e b(@NonNull c_2 field, int value)
			throws IOException {
		String name = field.a;
		ensureActive();
		writer.name(name);
		ensureActive();
		writer.value(value);
		return this;
	}

	@NonNull
	@Override
	public w5.e c(@NonNull c_2 field, boolean value)
			throws IOException {
		String name = field.a;
		ensureActive();
		writer.name(name);
		ensureActive();
		writer.value(value);
		return this;
	}

	@NonNull
	@Override
	public w5.e d(@NonNull c_2 field, @Nullable Object value)
			throws IOException {
		// Object fields go through encodeField, so only they follow ignoreNullValues.
		return encodeField(field.a, value);
	}

	@NonNull
	@Override
	public g_2 e(@Nullable String value) throws IOException {
        // Bare values for value encoders: StringEncoder and DateEncoder write through this method,
        // and BooleanEncoder writes through f.
        ensureActive();
		writer.value(value);
		return this;
	}

	@NonNull
	@Override
	public g_2 f(boolean value) throws IOException {
        ensureActive();
		writer.value(value);
		return this;
	}

    @SuppressWarnings({"unchecked", "rawtypes", "ConstantConditions"})
    @NonNull
    public JsonValueWriter encodeObject(@Nullable Object o) throws IOException {
        // A null here, such as an array or list element, is always written as null whatever
        // ignoreNullValues says.
        if (o == null) {
            writer.nullValue();
            return this;
        }

        // Numbers are written directly and never reach registered encoders.
        if (o instanceof Number) {
            writer.value((Number) o);
            return this;
        }

        // A byte[] becomes one Base64 string without line breaks. Other arrays become JSON arrays:
        // primitive ones element by element, object ones through encodeObject.
        if (o.getClass().isArray()) {
            if (o instanceof byte[]) {
                ensureActive();
                writer.value(Base64.encodeToString((byte[]) o, Base64.NO_WRAP));
                return this;
            }

            writer.beginArray();
            if (o instanceof int[]) {
                for (int x : (int[]) o) {
                    writer.value(x);
                }
            } else if (o instanceof long[]) {
                for (long x : (long[]) o) {
                    ensureActive();
                    writer.value(x);
                }
            } else if (o instanceof double[]) {
                for (double x : (double[]) o) {
                    writer.value(x);
                }
            } else if (o instanceof boolean[]) {
                for (boolean x : (boolean[]) o) {
                    writer.value(x);
                }
            } else if (o instanceof Number[]) {
                for (Number x : (Number[]) o) {
                    encodeObject(x);
                }
            } else {
                for (Object x : ((Object[]) o)) {
                    encodeObject(x);
                }
            }
            writer.endArray();
            return this;
        }

        // Collections and maps are handled before the encoder lookup, so an encoder registered for
        // a List or Map class is never used.
        if (o instanceof Collection) {
            final Collection<?> collection = (Collection) o;
            writer.beginArray();
            for (Object x : collection) {
                encodeObject(x);
            }
            writer.endArray();
            return this;
        }

        if (o instanceof Map) {
            final Map<?, ?> map = (Map) o;
            writer.beginObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                final Object key = entry.getKey();
                // Keys must be Strings. Any other key type fails the cast and is rethrown as
                // EncodingException naming the key and its class; for example, an Integer key 7
                // gives "got 7 of type class java.lang.Integer".
                try {
                    encodeField((String) key, entry.getValue());
                } catch(ClassCastException e) {
                    throw new EncodingException(
                            String.format(
                                    "Only String keys are currently supported in maps, got %s of type %s instead.",
                                    key,
                                    key.getClass()),
                            e);
                }
            }
            writer.endObject();
            return this;
        }

        // The lookup uses the exact runtime class, so a subclass of a registered type does not
        // match. An object encoder's output is wrapped in braces.
        final d_2 objectEncoder = objectEncoders.get(o.getClass());
        if (objectEncoder != null) {
            writer.beginObject();
            objectEncoder.encode(o, this);
            writer.endObject();
            return this;
        }

        // A value encoder writes a single bare value with no braces. For example, Boolean goes to
        // BooleanEncoder, which calls f.
        final f_2 valueEncoder = valueEncoders.get(o.getClass());
        if (valueEncoder != null) {
            valueEncoder.encode(o, this);
            return this;
        }

        // Enums with no encoder are written as their constant name.
        if (o instanceof Enum) {
            final String name = ((Enum<?>) o).name();
            ensureActive();
            writer.value(name);
            return this;
        }

        // Anything left goes to the fallback inside an opened object. With the default
        // FallbackEncoder, this throws EncodingException.
        final d_2 fallback = fallbackEncoder;
        writer.beginObject();
        fallback.encode(o, this);
        writer.endObject();
        return this;
    }

	@NonNull
	public JsonValueWriter encodeField(@NonNull String name, @Nullable Object value)
			throws IOException {

        // With ignoreNullValues set, a null value skips the name as well, so the field is absent
        // rather than null.
        if(ignoreNullValues) {
            if (value == null) {
                return this;
            }
        }

        ensureActive();
        writer.name(name);
        if (value == null) {
            writer.nullValue();
        } else {
            encodeObject(value);
        }

        return this;
	}

	/**
	 * Throws IllegalStateException if active is false.
	 */
	public void ensureActive() throws IOException {
		if (!this.active) {
			throw new IllegalStateException(
					"Parent context used since this context was created. Cannot use this context anymore.");
		}
	}
}
