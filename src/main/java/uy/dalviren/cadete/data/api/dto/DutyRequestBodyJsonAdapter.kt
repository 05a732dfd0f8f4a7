/*
 * Converts DutyRequestBody to and from a JSON object with the keys "on_duty", "lat", "lng" and
 * "occurred_at". While reading, fromJson keeps a nullable local for each key. It then builds the
 * body and fails if a required key is missing. toJson writes all four keys in the same order as
 * options.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DutyRequestBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DutyRequestBody>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("on_duty", "lat", "lng", "occurred_at")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "onDuty")

    /**
     * javaObjectType asks for the boxed Double adapter, so a JSON null can be read. lat and lng
     * share this one adapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    /**
     * Not nullable: occurred_at must be present and non-null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "occurredAt")

    override fun toString(): String = "GeneratedJsonAdapter(DutyRequestBody)"

    override fun fromJson(reader: JsonReader): DutyRequestBody {
        var onDuty: Boolean? = null
        var lat: Double? = null
        var lng: Double? = null
        var occurredAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and if a key repeats, its later value replaces the earlier
            // one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for on_duty fails at once with unexpectedNull; a missing key fails
                // later, in the constructor call below.
                0 -> onDuty = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("onDuty", "on_duty", reader)
                // When "lat" or "lng" is absent, its local stays null, so the body gets no
                // coordinate.
                1 -> lat = nullableDoubleAdapter.fromJson(reader)
                2 -> lng = nullableDoubleAdapter.fromJson(reader)
                3 -> occurredAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("occurredAt", "occurred_at", reader)
            }
        }
        reader.endObject()
        // The two elvis throws report a missing property. Checks run in parameter order, so with
        // both keys absent the error names on_duty.
        return DutyRequestBody(
            onDuty = onDuty ?: throw Util.missingProperty("onDuty", "on_duty", reader),
            lat = lat,
            lng = lng,
            occurredAt = occurredAt ?: throw Util.missingProperty("occurredAt", "occurred_at", reader),
        )
    }

    /**
     * A null value is rejected instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: DutyRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("on_duty")
        booleanAdapter.toJson(writer, value_.onDuty)
        writer.name("lat")
        // Null coordinates are passed to the adapter as they are, with no filtering here.
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        nullableDoubleAdapter.toJson(writer, value_.lng)
        writer.name("occurred_at")
        stringAdapter.toJson(writer, value_.occurredAt)
        writer.endObject()
    }
}
