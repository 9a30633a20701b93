// Stand-in for the OneDrive SDK for Android (not served): turns JSON text into models and back.
package com.onedrive.sdk.serializer;

public interface ISerializer {
    <T> T deserializeObject(String inputString, Class<T> clazz);

    <T> String serializeObject(T serializableObject);
}
