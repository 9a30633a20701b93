package app.serial;

import com.fenlerel.connect.common.io.CommandServer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for serializing objects using the CommandServer mapper.
 */

public final class JsonSerializer {

    /**
     * Deserialize the given JSONObject and return the result.
     */
    public static <T> T deserialize(JSONObject json) throws ClassNotFoundException, IOException {
        String type = json.optString("type", null);
        String serialized = json.optString("serialized", null);
        if (type != null && serialized != null) {
            Class<T> clazz = (Class<T>) Class.forName(type);
            return CommandServer.MAPPER.readValue(serialized, clazz);
        }
        return null;
    }

    /**
     * Serialize the given object and return the result.
     */
    public static <T> JSONObject serialize(T object) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        if (object != null) {
            String serialized = CommandServer.MAPPER.writeValueAsString(object);
            json.put("type", object.getClass().getName());
            json.put("serialized", serialized);
        }
        return json;
    }

}
