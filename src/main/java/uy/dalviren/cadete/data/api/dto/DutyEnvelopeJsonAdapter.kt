/*
 * Converts DutyEnvelope to and from a JSON object with the keys "ok", "data" and "error". fromJson
 * collects the values in local variables while it reads, then builds the envelope once the object
 * is closed. toJson always writes all three keys in order. Neither nullable field has a default,
 * so this adapter needs no mask and no reflective constructor.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DutyEnvelopeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DutyEnvelope>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "ok")

    private val nullableDutyDataAdapter: JsonAdapter<DutyData?> =
        moshi.adapter(DutyData::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
        moshi.adapter(ApiError::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(DutyEnvelope)"

    override fun fromJson(reader: JsonReader): DutyEnvelope {
        var ok: Boolean? = null
        var data: DutyData? = null
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The index returned by selectName follows the order of the names in options; -1 means
            // an unknown key, whose name and value are both skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for "ok" fails at once, while a missing "ok" fails only after the
                // object ends.
                0 -> ok = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ok", "ok", reader)
                // An absent "data" or "error" key leaves the local null, which is the same result
                // as an explicit JSON null.
                1 -> data = nullableDutyDataAdapter.fromJson(reader)
                2 -> error = nullableApiErrorAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return DutyEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            data = data,
            error = error,
        )
    }

    /**
     * A null value is rejected; callers that need to write null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: DutyEnvelope?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableDutyDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
