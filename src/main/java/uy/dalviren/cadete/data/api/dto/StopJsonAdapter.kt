/*
 * Converts Stop to and from a JSON object with thirteen keys. fromJson keeps one local per
 * property and fills them as keys arrive in any order. It builds the Stop once the object closes.
 * toJson writes every key in the table's order, including null values, which it passes to the
 * nullable adapters. Three delegate adapters serve all fields: one for strings, one for boxed
 * doubles and one for the non-null boolean.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StopJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Stop>() {
    /**
     * Index n in this table is branch n in fromJson's when, so adding or reordering keys means
     * changing both together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "phone", "street", "street2",
            "city", "lat", "lng", "instructions", "time_from", "time_to", "maps_url", "geo_precision",
        "has_geo")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * javaObjectType asks for the boxed Double, whose adapter can hand back null for lat and lng
     * instead of failing.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "lat")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "hasGeo")

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Stop").append(')') }

    override fun fromJson(reader: JsonReader): Stop {
        var name: String? = null
        var phone: String? = null
        var street: String? = null
        var street2: String? = null
        var city: String? = null
        var lat: Double? = null
        var lng: Double? = null
        var instructions: String? = null
        var timeFrom: String? = null
        var timeTo: String? = null
        var mapsUrl: String? = null
        var geoPrecision: String? = null
        // Starts false, matching Stop's default, so a missing has_geo key yields false.
        var hasGeo: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice overwrites the earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> phone = nullableStringAdapter.fromJson(reader)
                2 -> street = nullableStringAdapter.fromJson(reader)
                3 -> street2 = nullableStringAdapter.fromJson(reader)
                4 -> city = nullableStringAdapter.fromJson(reader)
                5 -> lat = nullableDoubleAdapter.fromJson(reader)
                6 -> lng = nullableDoubleAdapter.fromJson(reader)
                7 -> instructions = nullableStringAdapter.fromJson(reader)
                8 -> timeFrom = nullableStringAdapter.fromJson(reader)
                9 -> timeTo = nullableStringAdapter.fromJson(reader)
                10 -> mapsUrl = nullableStringAdapter.fromJson(reader)
                11 -> geoPrecision = nullableStringAdapter.fromJson(reader)
                // Unlike a missing key, an explicit null for has_geo is rejected, because hasGeo
                // is a non-null Boolean.
                12 -> hasGeo = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasGeo",
                    "has_geo", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No field is required here, so {} yields a Stop with every nullable field null and hasGeo
        // false.
        return Stop(
            name = name,
            phone = phone,
            street = street,
            street2 = street2,
            city = city,
            lat = lat,
            lng = lng,
            instructions = instructions,
            timeFrom = timeFrom,
            timeTo = timeTo,
            mapsUrl = mapsUrl,
            geoPrecision = geoPrecision,
            hasGeo = hasGeo
        )
    }

    override fun toJson(writer: JsonWriter, value_: Stop?) {
        if (value_ == null) {
            // A null Stop is refused here; callers that need null output wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("street")
        nullableStringAdapter.toJson(writer, value_.street)
        writer.name("street2")
        nullableStringAdapter.toJson(writer, value_.street2)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        nullableDoubleAdapter.toJson(writer, value_.lng)
        writer.name("instructions")
        nullableStringAdapter.toJson(writer, value_.instructions)
        writer.name("time_from")
        nullableStringAdapter.toJson(writer, value_.timeFrom)
        writer.name("time_to")
        nullableStringAdapter.toJson(writer, value_.timeTo)
        writer.name("maps_url")
        nullableStringAdapter.toJson(writer, value_.mapsUrl)
        writer.name("geo_precision")
        nullableStringAdapter.toJson(writer, value_.geoPrecision)
        writer.name("has_geo")
        booleanAdapter.toJson(writer, value_.hasGeo)
        writer.endObject()
    }
}
