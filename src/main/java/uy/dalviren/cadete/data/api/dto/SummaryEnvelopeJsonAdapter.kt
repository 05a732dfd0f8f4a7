/*
 * Reads and writes SummaryEnvelope as a JSON object with keys "ok", "data" and "error", using the
 * same per-key loop as the earnings adapter. ok is required and non-null, while data and error are
 * optional nested objects decoded by adapters Moshi supplies for SummaryData and ApiError. Nothing
 * here ties ok to which of data or error is set, so both, one or neither may come back.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SummaryEnvelopeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SummaryEnvelope>() {
    /**
     * selectName returns index 0, 1 or 2 in this order, and that index picks the when branch
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "ok")

    /**
     * These adapters are looked up when this adapter is constructed, so Moshi must be able to
     * supply SummaryData and ApiError adapters at that moment.
     */
    private val nullableSummaryDataAdapter: JsonAdapter<SummaryData?> =
        moshi.adapter<SummaryData?>(SummaryData::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter<ApiError?>(ApiError::class.java,
        emptySet(), "error")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SummaryEnvelope").append(')')
    }

    override fun fromJson(reader: JsonReader): SummaryEnvelope {
        var ok: Boolean? = null
        var data: SummaryData? = null
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                }

                1 -> {
                    data = nullableSummaryDataAdapter.fromJson(reader)
                }

                2 -> {
                    error = nullableApiErrorAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects included, so the loop
                    // resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"ok":false,"error":{...}} data stays null, and an object without ok throws
        // missingProperty only after being fully read.
        return SummaryEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            data = data,
            error = error,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SummaryEnvelope?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableSummaryDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
