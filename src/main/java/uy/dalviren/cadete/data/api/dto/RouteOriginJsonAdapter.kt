/*
 * Reads and writes RouteOrigin as a flat JSON object with the keys lat, lng and source. Every
 * field is optional: a missing key and an explicit null both give null, so reading never fails for
 * lack of data. Unknown keys are skipped.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Adaptador Moshi para `RouteOrigin`.
 */
class RouteOriginJsonAdapter(moshi: Moshi) : JsonAdapter<RouteOrigin>() {

    /**
     * These positions match the branches 0, 1 and 2 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng", "source")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "source")

    override fun fromJson(reader: JsonReader): RouteOrigin {
        reader.beginObject()
        var lat: Double? = null
        var lng: Double? = null
        var source: String? = null
        while (reader.hasNext()) {
            // For {"lat":1.5,"x":true} the result has lat 1.5, lng null and source null, and x is
            // discarded by the -1 branch.
            when (reader.selectName(options)) {
                0 -> lat = nullableDoubleAdapter.fromJson(reader)
                1 -> lng = nullableDoubleAdapter.fromJson(reader)
                2 -> source = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name is skipped first and
                    // then its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RouteOrigin(lat = lat, lng = lng, source = source)
    }

    override fun toJson(writer: JsonWriter, value: RouteOrigin?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Null fields are passed to the writer as they are, so whether their keys appear depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("lat"); nullableDoubleAdapter.toJson(writer, value.lat)
        writer.name("lng"); nullableDoubleAdapter.toJson(writer, value.lng)
        writer.name("source"); nullableStringAdapter.toJson(writer, value.source)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RouteOrigin)"
}
