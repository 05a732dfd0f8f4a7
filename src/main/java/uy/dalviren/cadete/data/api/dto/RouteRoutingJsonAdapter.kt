/*
 * Maps RouteRouting to and from a JSON object with seven keys, using three member adapters. The
 * four string fields share one adapter and the two number fields share another. A list adapter
 * passes each element to Moshi's RouteLeg adapter. Reading tolerates missing keys, filling in
 * nulls and an empty legs list, but it rejects a legs value of null. Writing emits all seven names
 * in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Adaptador Moshi para `RouteRouting`.
 */
class RouteRoutingJsonAdapter(moshi: Moshi) : JsonAdapter<RouteRouting>() {

    /**
     * Indices 0 to 6 follow this order and must match the when branches in fromJson, so inserting
     * a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "engine", "costing", "computed_at", "total_distance_m",
        "total_duration_s", "geometry", "legs",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "engine")
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "totalDistanceM")
    /**
     * This adapter is built once per instance, and each RouteLeg element goes to whatever adapter
     * Moshi provides for that type.
     */
    private val listOfRouteLegAdapter: JsonAdapter<List<RouteLeg>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, RouteLeg::class.java),
        emptySet(),
        "legs",
    )

    override fun fromJson(reader: JsonReader): RouteRouting {
        reader.beginObject()
        var engine: String? = null
        var costing: String? = null
        var computedAt: String? = null
        var totalDistanceM: Double? = null
        var totalDurationS: Double? = null
        var geometry: String? = null
        // legs starts as an empty list so that a payload without the legs key still yields a
        // non-null list.
        var legs: List<RouteLeg>? = emptyList()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> engine = nullableStringAdapter.fromJson(reader)
                1 -> costing = nullableStringAdapter.fromJson(reader)
                2 -> computedAt = nullableStringAdapter.fromJson(reader)
                3 -> totalDistanceM = nullableDoubleAdapter.fromJson(reader)
                4 -> totalDurationS = nullableDoubleAdapter.fromJson(reader)
                5 -> geometry = nullableStringAdapter.fromJson(reader)
                // Unlike the other fields, an explicit null for legs is an error because the
                // property is non-null, while an empty array is accepted.
                6 -> legs = listOfRouteLegAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "legs", "legs", reader,
                )
                -1 -> {
                    // The unmatched name is consumed first, because selectName left it unread, and
                    // then its whole value is skipped, including nested content.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"engine":"e","legs":[]} the result has engine e, an empty legs list and the other
        // five fields null.
        return RouteRouting(
            engine = engine,
            costing = costing,
            computedAt = computedAt,
            totalDistanceM = totalDistanceM,
            totalDurationS = totalDurationS,
            geometry = geometry,
            legs = legs ?: emptyList(),
        )
    }

    override fun toJson(writer: JsonWriter, value: RouteRouting?) {
        // A null value is refused here, so null has to be handled by a nullSafe wrapper instead.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("engine"); nullableStringAdapter.toJson(writer, value.engine)
        writer.name("costing"); nullableStringAdapter.toJson(writer, value.costing)
        writer.name("computed_at"); nullableStringAdapter.toJson(writer, value.computedAt)
        writer.name("total_distance_m"); nullableDoubleAdapter.toJson(writer, value.totalDistanceM)
        writer.name("total_duration_s"); nullableDoubleAdapter.toJson(writer, value.totalDurationS)
        writer.name("geometry"); nullableStringAdapter.toJson(writer, value.geometry)
        // An empty legs list is written as [] and is never left out.
        writer.name("legs"); listOfRouteLegAdapter.toJson(writer, value.legs)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RouteRouting)"
}
