/*
 * Gson model of one page of thumbnail sets plus the link to the next page. After Gson fills
 * values, setRawObject gives each set the page's serializer and its matching raw JSON element.
 */
package onedrive.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.List;

public final class ChildrenPage implements IJsonBackedObject {
    public transient ISerializer serializerRef;
    @SerializedName("value")
    public List<ThumbnailSet> values;
    @SerializedName("@odata.nextLink")
    public String nextLink;

    @Override
    public final void setRawObject(ISerializer pageSerializer, JsonObject jsonObjet) {
        // The pairing is by index, so values must already hold at least as many sets as the
        // "value" array has elements, in the same order.
        this.serializerRef = pageSerializer;
        if (jsonObjet.has("value")) {
            JsonArray jsonArr = jsonObjet.getAsJsonArray("value");
            for (int i = 0; i < jsonArr.size(); i++) {
                ThumbnailSet entry = values.get(i);
                ISerializer serializer = this.serializerRef;
                // Each element is cast to JsonObject, so an entry that is not an object fails with
                // a ClassCastException.
                JsonObject element = (JsonObject) jsonArr.get(i);
                entry.serializer = serializer;
                entry.rawJson = element;
            }
        }
    }
}
