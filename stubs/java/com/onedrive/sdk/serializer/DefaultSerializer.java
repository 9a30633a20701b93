// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): JSON
// to models and back with Gson; dates are ISO 8601 text; a model backed by JSON gets its raw object.
package com.onedrive.sdk.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DefaultSerializer implements ISerializer {

    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Calendar.class, (JsonSerializer<Calendar>) (src, type, ctx) ->
                    src == null ? null : new JsonPrimitive(format().format(src.getTime())))
            .registerTypeHierarchyAdapter(Calendar.class, (JsonDeserializer<Calendar>) (json, type, ctx) -> {
                try {
                    return parse(json.getAsString());
                } catch (ParseException e) {
                    throw new com.google.gson.JsonParseException(e);
                }
            })
            .create();

    @Override
    public <T> T deserializeObject(String inputString, Class<T> clazz) {
        JsonElement json = JsonParser.parseString(inputString);
        T result = gson.fromJson(json, clazz);
        if (result instanceof IJsonBackedObject && json.isJsonObject()) {
            ((IJsonBackedObject) result).setRawObject(this, json.getAsJsonObject());
        }
        return result;
    }

    @Override
    public <T> String serializeObject(T serializableObject) {
        return gson.toJson(serializableObject);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Reads "2020-01-31T12:00:00Z", with or without fractions of a second, or with an offset. */
    static Calendar parse(String text) throws ParseException {
        String s = text.trim();
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        } else if (s.length() > 6 && s.charAt(s.length() - 3) == ':'
                && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-')) {
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        } else if (s.length() < 5 || (s.charAt(s.length() - 5) != '+' && s.charAt(s.length() - 5) != '-')) {
            s = s + "+0000";
        }
        int zone = s.length() - 5;
        int dot = s.indexOf('.');
        if (dot > 0 && dot < zone) {
            int end = dot + 1;
            while (end < s.length() && Character.isDigit(s.charAt(end))) {
                end++;
            }
            String digits = (s.substring(dot + 1, end) + "000").substring(0, 3);
            s = s.substring(0, dot + 1) + digits + s.substring(end);
        } else {
            s = s.substring(0, zone) + ".000" + s.substring(zone);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(f.parse(s));
        return c;
    }
}
