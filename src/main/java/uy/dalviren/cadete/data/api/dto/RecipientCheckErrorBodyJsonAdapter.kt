/*
 * Reads and writes a JSON object with a single optional error key, producing
 * RecipientCheckErrorBody. The ApiError value is handled by an adapter taken from the supplied
 * Moshi instance.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RecipientCheckErrorBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecipientCheckErrorBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "error",
    )

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
        moshi.adapter(ApiError::class.java, emptySet(), "error")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("RecipientCheckErrorBody").append(')') }

    override fun fromJson(reader: JsonReader): RecipientCheckErrorBody {
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A missing key leaves error null, and a later duplicate overwrites an earlier
                // one. Every other key is discarded, so an object of unknown fields yields a body
                // with no error.
                0 -> error = nullableApiErrorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RecipientCheckErrorBody(
            error = error,
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecipientCheckErrorBody?) {
        // Only a non-null body can be written; nullable targets need the adapter wrapped with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
