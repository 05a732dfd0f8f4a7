/*
 * Converts the top-level events reply to and from JSON. The ok key is the only required one. data
 * and error are both optional and may both be null, since this adapter never checks them against
 * ok. Nested decoding goes to the EventsData and ApiError adapters from the same Moshi instance.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EventsEnvelopeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EventsEnvelope>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    /**
     * This non-null Boolean adapter requires JSON true or false; a null fails in the branch below.
     */
    private val booleanAdapter: JsonAdapter<kotlin.Boolean> =
        moshi.adapter<kotlin.Boolean>(kotlin.Boolean::class.java, emptySet(), "ok")

    private val nullableEventsDataAdapter: JsonAdapter<EventsData?> =
        moshi.adapter<EventsData?>(EventsData::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
        moshi.adapter<ApiError?>(ApiError::class.java, emptySet(), "error")

    public override fun toString(): String =
        buildString(36) {
            append("GeneratedJsonAdapter(").append("EventsEnvelope").append(')')
        }

    public override fun fromJson(reader: JsonReader): EventsEnvelope {
        var ok: kotlin.Boolean? = null
        var data: EventsData? = null
        var error: ApiError? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // ok
                    ok = booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                // A null value and an absent key both leave data null, so readers of the envelope
                // cannot tell the two apart.
                1 -> {
                    // data
                    data = nullableEventsDataAdapter.fromJson(reader)
                }
                2 -> {
                    // error
                    error = nullableApiErrorAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"data":null} the loop ends with ok unset and missingProperty is thrown; data and
        // error may both be absent without error.
        if (ok == null) {
            throw Util.missingProperty("ok", "ok", reader)
        }
        return EventsEnvelope(
            ok = ok,
            data = data,
            error = error,
        )
    }

    /**
     * Keys are always written in the order ok, data, error; null data or error go through the
     * nullable adapters, and whether they appear depends on the writer's serializeNulls setting.
     */
    public override fun toJson(writer: JsonWriter, value_: EventsEnvelope?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableEventsDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
