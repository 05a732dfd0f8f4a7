/*
 * Converts OptimizeRequestBody to and from JSON with Moshi, sharing one nullable Double adapter
 * for both coordinates. Neither property has a default, so fromJson needs no presence mask. It
 * calls the constructor directly and leaves any absent key as null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OptimizeRequestBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OptimizeRequestBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

    /**
     * Labelled lat but reused for lng as well; the third argument only names the adapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    override fun toString(): String =
        buildString(41) { append("GeneratedJsonAdapter(").append("OptimizeRequestBody").append(')') }

    override fun fromJson(reader: JsonReader): OptimizeRequestBody {
        var lat: Double? = null
        var lng: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order, unknown ones are skipped with their values, and a
            // repeated key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                }
                1 -> {
                    lng = nullableDoubleAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // An empty object such as {} yields both coordinates null without throwing.
        return OptimizeRequestBody(
            lat = lat,
            lng = lng,
        )
    }

    override fun toJson(writer: JsonWriter, value_: OptimizeRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are named on every call; null coordinates are passed through the delegate's
        // own null handling.
        writer.beginObject()
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        nullableDoubleAdapter.toJson(writer, value_.lng)
        writer.endObject()
    }
}
