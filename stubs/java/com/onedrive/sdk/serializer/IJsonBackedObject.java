// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves. Written
// from the app's callers: a model read from JSON gets its raw JSON object and the serializer after
// parsing.
package com.onedrive.sdk.serializer;

import com.google.gson.JsonObject;

public interface IJsonBackedObject {
    void setRawObject(ISerializer serializer, JsonObject json);
}
