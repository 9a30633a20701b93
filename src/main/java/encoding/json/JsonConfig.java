/*
 * Collects encoders by exact class for JsonStringEncoder. Object encoders write an object's fields
 * inside braces, and value encoders write one bare value. A class lives in at most one map, since
 * registering it in one removes it from the other, and a later registration replaces an earlier
 * one. String, Boolean and Date start with value encoders.
 */
package encoding.json;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import w5.d_2;
import w5.f_2;
import w5.g_2;
import config.b_2;

public final class JsonConfig implements b_2 {
    public static final DateEncoder DATE_ENCODER = new DateEncoder();

	@SuppressWarnings("rawtypes")
	public final HashMap objectEncoders = new HashMap<>();
	@SuppressWarnings("rawtypes")
	public final HashMap valueEncoders = new HashMap<>();

	public FallbackEncoder fallbackEncoder = FallbackEncoder.instance;
	/**
	 * When false, null fields are written as JSON null; when true, they are left out.
	 */
	public boolean ignoreNullValues = false;

	public JsonConfig() {
		registerValueEncoder(String.class, StringEncoder.instance);
		registerValueEncoder(Boolean.class, BooleanEncoder.instance);
		registerValueEncoder(Date.class, DATE_ENCODER);
    }

	@SuppressWarnings({"rawtypes", "unchecked"})
	@NonNull
    @Override
    public b_2 a(@NonNull Class clazz, @NonNull d_2 valueEncoder)  {
        objectEncoders.put(clazz, valueEncoder);
        valueEncoders.remove(clazz);
        return this;
    }

	@NonNull
	public  <T> JsonConfig registerValueEncoder(
			@NonNull Class<T> type,
			@NonNull f_2<? super T> encoder) {
		valueEncoders.put(type, encoder);
		objectEncoders.remove(type);
		return this;
	}

    public static final class DateEncoder implements f_2 {
        /**
         * Fixed UTC pattern with milliseconds and a literal Z, using US digits regardless of the
         * device locale.
         */
        public static final SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        static {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(final @NonNull Object date, @NonNull final Object ctx) throws IOException {
            ((g_2) ctx).e(formatter.format((Date) date));
        }
    }
}
