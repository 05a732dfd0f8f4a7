/*
 * Converts RecipientCheckEnvelope to and from a JSON object with the keys ok, data and error.
 * Reading walks the object once. Each key is matched against the options table, and its value goes
 * to the adapter built for that field. Writing emits the three keys in a fixed order. Nested
 * values are handled by adapters taken from the supplied Moshi instance, so RecipientCheckResult
 * and ApiError must be resolvable there.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecipientCheckEnvelopeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecipientCheckEnvelope>() {
    /**
     * Positions in this list are the indexes selectName returns, so reordering it would shift the
     * cases in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
        "data",
        "error",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "ok")

    private val nullableRecipientCheckResultAdapter: JsonAdapter<RecipientCheckResult?> =
        moshi.adapter(RecipientCheckResult::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java,
        emptySet(), "error")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("RecipientCheckEnvelope").append(')') }

    override fun fromJson(reader: JsonReader): RecipientCheckEnvelope {
        var ok: Boolean? = null
        var data: RecipientCheckResult? = null
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // ok is the only required key. An explicit null fails here, while an absent key
                // fails after the loop. A repeated key keeps its last value.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                    reader)
                1 -> data = nullableRecipientCheckResultAdapter.fromJson(reader)
                2 -> error = nullableApiErrorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // data and error stay null when their keys are absent, so an envelope may carry both,
        // neither or just one.
        return RecipientCheckEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            data = data,
            error = error,
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecipientCheckEnvelope?) {
        // Only a non-null envelope can be written; nullable targets need this adapter wrapped with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableRecipientCheckResultAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
