/*
 * Reads and writes a ShipmentsEnvelope as a JSON object with the keys ok, data and error. Parsing
 * walks the object once. It matches each key against a fixed option table and hands the value to a
 * per-type adapter. Writing emits the three keys in that same order. ok is required and must not
 * be null, while data and error may be absent or null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShipmentsEnvelopeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShipmentsEnvelope>() {
    /**
     * Positions in this table are the indexes that selectName returns, so branches 0, 1 and 2 in
     * fromJson must stay in this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val nullableShipmentsDataAdapter: JsonAdapter<ShipmentsData?> =
        moshi.adapter(ShipmentsData::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java,
        emptySet(), "error")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ShipmentsEnvelope").append(')') }

    override fun fromJson(reader: JsonReader): ShipmentsEnvelope {
        var ok: Boolean? = null
        var data: ShipmentsData? = null
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for ok fails at once instead of waiting for the end of the
                // object.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                    reader)
                1 -> data = nullableShipmentsDataAdapter.fromJson(reader)
                2 -> error = nullableApiErrorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If ok never appeared, construction fails here; for example {"ok":true,"x":1} yields
        // ok=true, with x skipped and data and error left null.
        return ShipmentsEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShipmentsEnvelope?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableShipmentsDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
