/*
 * Converts between JSON objects with the keys origin, stops, routing and final_stop and RouteData
 * values, passing each field to a nested adapter that it gets from the Moshi instance at
 * construction. fromJson reads keys in any order into locals and rejects a null or missing origin
 * or stops. It also records in a bit mask which of routing and finalStop were seen. When both were
 * seen it calls the primary constructor; otherwise it calls Kotlin's default-argument constructor,
 * which it looks up by reflection once and then caches. toJson writes all four keys in a fixed
 * order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RouteDataJsonAdapter(moshi: Moshi) : JsonAdapter<RouteData>() {
    /**
     * The order of these keys fixes the indexes that selectName returns in fromJson: 0 is origin,
     * 1 is stops, 2 is routing and 3 is final_stop, while -1 means a key that is not listed.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("origin", "stops", "routing", "final_stop")

    private val routeOriginAdapter: JsonAdapter<RouteOrigin> =
        moshi.adapter(RouteOrigin::class.java, emptySet(), "origin")

    private val listOfRouteStopAdapter: JsonAdapter<List<RouteStop>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RouteStop::class.java),
            emptySet(), "stops")

    private val nullableRouteRoutingAdapter: JsonAdapter<RouteRouting?> =
        moshi.adapter(RouteRouting::class.java, emptySet(), "routing")

    private val nullableRouteFinalStopAdapter: JsonAdapter<RouteFinalStop?> =
        moshi.adapter(RouteFinalStop::class.java, emptySet(), "finalStop")

    @Volatile
    private var constructorRef: Constructor<RouteData>? = null

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("RouteData").append(')')
    }

    override fun fromJson(reader: JsonReader): RouteData {
        var origin: RouteOrigin? = null
        var stops: List<RouteStop>? = null
        var routing: RouteRouting? = null
        var finalStop: RouteFinalStop? = null
        // Every bit starts set, and a set bit at a parameter's position tells the default-argument
        // constructor to use that parameter's default. Reading routing clears bit 2 (0x4) and
        // reading final_stop clears bit 3 (0x8), even when the JSON value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unknown key is consumed together with its value so that the reader stays
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    origin = this.routeOriginAdapter.fromJson(reader)
                    if (origin == null) {
                        throw Util.unexpectedNull("origin", "origin", reader)
                    }
                }
                1 -> {
                    stops = this.listOfRouteStopAdapter.fromJson(reader)
                    if (stops == null) {
                        throw Util.unexpectedNull("stops", "stops", reader)
                    }
                }
                2 -> {
                    routing = this.nullableRouteRoutingAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4.inv())
                }
                3 -> {
                    finalStop = this.nullableRouteFinalStopAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8.inv())
                }
            }
        }
        reader.endObject()
        // -1 with bits 2 and 3 cleared is -13, so this branch runs only when both optional keys
        // appeared and every parameter already has a value.
        if (mask0 == -13) {
            @Suppress("UNCHECKED_CAST")
            return RouteData(
                origin = origin ?: throw Util.missingProperty("origin", "origin", reader),
                stops = stops ?: throw Util.missingProperty("stops", "stops", reader),
                routing = routing,   
                finalStop = finalStop,    
            )
        } else {
            // Example: JSON with routing but no final_stop leaves mask0 = -5, with bit 3 still
            // set, so finalStop takes its declared default.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<RouteData> =
                this.constructorRef ?:  
                    RouteData::class.java.getDeclaredConstructor(RouteOrigin::class.java,
                        List::class.java, RouteRouting::class.java, RouteFinalStop::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The arguments must follow the parameter types passed to getDeclaredConstructor, and
            // the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                origin ?: throw Util.missingProperty("origin", "origin", reader),
                stops ?: throw Util.missingProperty("stops", "stops", reader),
                routing,
                finalStop,
                mask0,
                null,
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null, and the routing and final_stop
     * keys are written even when those fields are null.
     */
    override fun toJson(writer: JsonWriter, value_: RouteData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("origin")
        this.routeOriginAdapter.toJson(writer, value_.origin)
        writer.name("stops")
        this.listOfRouteStopAdapter.toJson(writer, value_.stops)
        writer.name("routing")
        this.nullableRouteRoutingAdapter.toJson(writer, value_.routing)
        writer.name("final_stop")
        this.nullableRouteFinalStopAdapter.toJson(writer, value_.finalStop)
        writer.endObject()
    }
}
