/*
 * Converts between a route JSON object and NavigationRouteData, mapping snake_case keys such as
 * distance_m to camelCase properties. Moshi resolves one adapter per value type when the object is
 * built, and both directions hand each field to those adapters. fromJson holds each field in a
 * nullable local while it scans keys in any order, and builds the object only after the JSON
 * object is closed. toJson writes the nine keys in a fixed order. All nine properties are required
 * and non-null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NavigationRouteDataJsonAdapter(moshi: Moshi) : JsonAdapter<NavigationRouteData>() {
    /**
     * The order of these keys fixes the indices that selectName returns and that the when branches
     * in fromJson match, so adding or reordering a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("engine", "costing",
            "language", "distance_m", "duration_s", "geometry", "maneuvers", "destination",
            "computed_at")

    /**
     * The third argument names the property only in Moshi's error messages. This one adapter also
     * serves costing, language, geometry and computed_at, and doubleAdapter serves both distance_m
     * and duration_s.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "engine")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "distanceM")

    /**
     * The element type is built with Types.newParameterizedType because List<NavManeuver> is
     * erased at runtime, and a plain List class would lose NavManeuver.
     */
    private val listOfNavManeuverAdapter: JsonAdapter<List<NavManeuver>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, NavManeuver::class.java),
            emptySet(), "maneuvers")

    private val navDestinationAdapter: JsonAdapter<NavDestination> =
            moshi.adapter(NavDestination::class.java, emptySet(), "destination")

    /**
     * A capacity of 41 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 19 for "NavigationRouteData" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("NavigationRouteData").append(')') }

    override fun fromJson(reader: JsonReader): NavigationRouteData {
        var engine: String? = null
        var costing: String? = null
        var language: String? = null
        var distanceM: Double? = null
        var durationS: Double? = null
        var geometry: String? = null
        var maneuvers: List<NavManeuver>? = null
        var destination: NavDestination? = null
        var computedAt: String? = null
        reader.beginObject()
        // If a key repeats, the later value overwrites the earlier one. For an unknown key, both
        // the name and the value are skipped, so the reader stays aligned on the next key.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here at once. unexpectedNull names both the property
                // and the JSON key, for example distanceM and "distance_m".
                0 -> engine = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("engine",
                        "engine", reader)

                1 -> costing = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("costing",
                        "costing", reader)

                2 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
                        "language", reader)

                3 -> distanceM = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distanceM",
                        "distance_m", reader)

                4 -> durationS = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationS",
                        "duration_s", reader)

                5 -> geometry = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geometry",
                        "geometry", reader)

                6 -> maneuvers = listOfNavManeuverAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("maneuvers", "maneuvers", reader)

                7 -> destination = navDestinationAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("destination", "destination", reader)

                8 -> computedAt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("computedAt", "computed_at", reader)

                else -> {}
            }
        }
        // Required fields are checked only after the whole object is read. A body without
        // "duration_s" is read to the end and then fails on missingProperty("durationS",
        // "duration_s"), because durationS is still null.
        reader.endObject()
        return NavigationRouteData(
            engine = engine ?: throw Util.missingProperty("engine", "engine", reader),
            costing = costing ?: throw Util.missingProperty("costing", "costing", reader),
            language = language ?: throw Util.missingProperty("language", "language", reader),
            distanceM = distanceM ?: throw Util.missingProperty("distanceM", "distance_m",
                    reader),
            durationS = durationS ?: throw Util.missingProperty("durationS", "duration_s",
                    reader),
            geometry = geometry ?: throw Util.missingProperty("geometry", "geometry", reader),
            maneuvers = maneuvers ?: throw Util.missingProperty("maneuvers", "maneuvers",
                    reader),
            destination = destination ?: throw Util.missingProperty("destination",
                    "destination", reader),
            computedAt = computedAt ?: throw Util.missingProperty("computedAt", "computed_at",
                    reader)
        )
    }

    /**
     * Only non-null values are accepted here; a caller that has to write a nullable route wraps
     * this adapter in nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: NavigationRouteData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("engine")
        stringAdapter.toJson(writer, value_.engine)
        writer.name("costing")
        stringAdapter.toJson(writer, value_.costing)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("distance_m")
        doubleAdapter.toJson(writer, value_.distanceM)
        writer.name("duration_s")
        doubleAdapter.toJson(writer, value_.durationS)
        writer.name("geometry")
        stringAdapter.toJson(writer, value_.geometry)
        writer.name("maneuvers")
        listOfNavManeuverAdapter.toJson(writer, value_.maneuvers)
        writer.name("destination")
        navDestinationAdapter.toJson(writer, value_.destination)
        writer.name("computed_at")
        stringAdapter.toJson(writer, value_.computedAt)
        writer.endObject()
    }
}
