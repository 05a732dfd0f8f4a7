/*
 * Converts ShipmentEvent to and from a JSON object field by field, without reflection. fromJson
 * collects each known key into a local and skips unknown keys, then builds the event. toJson
 * writes all four keys in a fixed order and emits nulls for note and actor.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [ShipmentEvent].
 *
 * `note` and `actor` are nullable; `occurredAt` and `type` are non-null.
 */
class ShipmentEventJsonAdapter(moshi: Moshi) : JsonAdapter<ShipmentEvent>() {
    /**
     * selectName returns the index from this list, so the order must match the when branches in
     * fromJson: 0 type, 1 occurred_at, 2 note, 3 actor.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "occurred_at",
        "note",
        "actor"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    /**
     * Results from this adapter are stored as they are, so a JSON null leaves note or actor null
     * instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "note")

    override fun fromJson(reader: JsonReader): ShipmentEvent {
        var type: String? = null
        var occurredAt: String? = null
        var note: String? = null
        var actor: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key throws here; a duplicated key simply overwrites
                // the earlier value.
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> occurredAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("occurredAt", "occurred_at", reader)
                2 -> note = nullableStringAdapter.fromJson(reader)
                3 -> actor = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // For an unknown key, both the name and its value must be skipped so the
                    // reader lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Keys never seen stay null, so an absent type or occurred_at throws missingProperty,
        // while an absent note or actor becomes null.
        return ShipmentEvent(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            occurredAt = occurredAt ?: throw Util.missingProperty("occurredAt", "occurred_at", reader),
            note = note,
            actor = actor
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShipmentEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("occurred_at")
        stringAdapter.toJson(writer, value_.occurredAt)
        writer.name("note")
        nullableStringAdapter.toJson(writer, value_.note)
        writer.name("actor")
        nullableStringAdapter.toJson(writer, value_.actor)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ShipmentEvent)"
}
