/*
 * Converts EventResult to and from a JSON object with snake_case keys. fromJson matches each key
 * against options by its index and keeps the value in a local nullable variable. Only after the
 * object closes does it check that clientUuid and status were seen. toJson writes all four keys in
 * one fixed order. Both methods expect the reader or writer to be positioned at an object.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EventResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EventResult>() {
    /**
     * The order here matters: selectName returns a name's position in this list, so indexes 0 to 3
     * drive the branches below, and any name not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("client_uuid",
        "status", "current_state", "message")

    private val stringAdapter: JsonAdapter<kotlin.String> =
        moshi.adapter<kotlin.String>(kotlin.String::class.java, emptySet(), "clientUuid")

    /**
     * Decodes a JSON null as a Kotlin null instead of failing, so currentState and message accept
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<kotlin.String?> =
        moshi.adapter<kotlin.String?>(kotlin.String::class.java, emptySet(), "currentState")

    public override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(").append("EventResult").append(')')
        }

    public override fun fromJson(reader: JsonReader): EventResult {
        var clientUuid: kotlin.String? = null
        var status: kotlin.String? = null
        var currentState: kotlin.String? = null
        var message: kotlin.String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // clientUuid
                    clientUuid = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required key fails here at once; a repeated key
                    // just overwrites the earlier value, so the last one wins.
                    if (clientUuid == null) {
                        throw Util.unexpectedNull("clientUuid", "client_uuid", reader)
                    }
                }

                1 -> {
                    // status
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                }

                2 -> {
                    // currentState
                    currentState = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    // message
                    message = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent keys are caught only here: for {"status":"x"} clientUuid is still null after the
        // loop, so missingProperty is thrown.
        if (clientUuid == null) {
            throw Util.missingProperty("clientUuid", "client_uuid", reader)
        }
        if (status == null) {
            throw Util.missingProperty("status", "status", reader)
        }
        return EventResult(
            clientUuid = clientUuid,
            status = status,
            currentState = currentState,
            message = message,
        )
    }

    /**
     * Keys are written in the same order whatever order they were read in; whether null
     * currentState or message keys appear depends on the writer's serializeNulls setting.
     */
    public override fun toJson(writer: JsonWriter, value_: EventResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client_uuid")
        stringAdapter.toJson(writer, value_.clientUuid)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("current_state")
        nullableStringAdapter.toJson(writer, value_.currentState)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
