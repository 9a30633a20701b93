package serialization;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.io.CommandServer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object written as JSON together with its class name, so the reader can make an instance of
 * the same class: {"type": class name, "serialized": the object's JSON}.
 */
public final class TypedJson {
    private TypedJson() {
    }

    @NonNull
    public static JSONObject toJsonObject(@NonNull Object value) throws IOException, JSONException {
        JSONObject result = new JSONObject();
        result.put("type", value.getClass().getName());
        result.put("serialized", CommandServer.MAPPER.writeValueAsString(value));
        return result;
    }
}
