/*
 * Converts NavigationRouteFrom to and from JSON. lat and lng go through a double adapter and must
 * be present and non-null, while accuracy_m uses a separate nullable adapter, so it may be missing
 * or null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NavigationRouteFromJsonAdapter(moshi: Moshi) : JsonAdapter<NavigationRouteFrom>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng",
            "accuracy_m")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "lat")

    /**
     * javaObjectType asks for the boxed Double class instead of the primitive, so this adapter can
     * carry null, while doubleAdapter is kept for the required coordinates.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "accuracyM")

    /**
     * 41 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 19 for
     * "NavigationRouteFrom" and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("NavigationRouteFrom").append(')') }

    override fun fromJson(reader: JsonReader): NavigationRouteFrom {
        var lat: Double? = null
        var lng: Double? = null
        var accuracyM: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat",
                        reader)

                1 -> lng = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng", "lng",
                        reader)

                // There is no null check here. {"lat": 1.5, "lng": 2.0} leaves accuracyM null and
                // yields NavigationRouteFrom(1.5, 2.0, null), and "accuracy_m": null gives the
                // same result.
                2 -> accuracyM = nullableDoubleAdapter.fromJson(reader)
                else -> {}
            }
        }
        reader.endObject()
        // A missing lat or lng fails here, after the object is closed, and the exception names
        // both the property and the JSON key.
        return NavigationRouteFrom(
            lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
            lng = lng ?: throw Util.missingProperty("lng", "lng", reader),
            accuracyM = accuracyM
        )
    }

    /**
     * A null value is rejected here and needs nullSafe(). The accuracy_m key is written in every
     * case, and a null accuracy is passed on to nullableDoubleAdapter.
     */
    override fun toJson(writer: JsonWriter, value_: NavigationRouteFrom?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        doubleAdapter.toJson(writer, value_.lng)
        writer.name("accuracy_m")
        nullableDoubleAdapter.toJson(writer, value_.accuracyM)
        writer.endObject()
    }
}
