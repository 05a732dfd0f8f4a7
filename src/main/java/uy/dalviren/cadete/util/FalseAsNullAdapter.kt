package uy.dalviren.cadete.util

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Acepta TAMBIEN un booleano (lo trata como null) ademas de los valores habituales
 * para los campos marcados con [FalseAsNull].
 */
@Suppress("unused")
internal class FalseAsNullAdapter {
    @FromJson
    @FalseAsNull
    fun fromJson(reader: JsonReader): String? = when (reader.peek()) {
        // Any boolean, true included, is consumed and becomes null. Reading the token keeps the
        // reader aligned for the next field.
        JsonReader.Token.BOOLEAN -> { reader.nextBoolean(); null } // false -> null
        JsonReader.Token.NULL -> reader.nextNull<String?>()
        else -> reader.nextString()
    }

    @ToJson
    fun toJson(writer: JsonWriter, @FalseAsNull value: String?) {
        writer.value(value)
    }
}
