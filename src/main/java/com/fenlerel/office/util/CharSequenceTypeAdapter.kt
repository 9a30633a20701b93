/*
 * Gson adapter that writes any CharSequence as a plain JSON string and reads one back as a String,
 * so styled text loses its styling.
 */
package com.fenlerel.office.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class CharSequenceTypeAdapter : JsonSerializer<CharSequence>, JsonDeserializer<CharSequence> {
    override fun serialize(src: CharSequence?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonPrimitive((src ?: "").toString())

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CharSequence =
            json.asString
}
