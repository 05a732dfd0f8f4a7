/*
 * Converts RouteStop values to and from their JSON object form with Moshi, using the API's
 * snake_case keys. Reading walks the object's keys once and matches each against a fixed option
 * list. Each value goes to a per-type Moshi adapter, and a bit mask records which parameters that
 * have defaults were actually present. When all of them appear, the data class constructor is
 * called directly; otherwise Kotlin's synthetic defaults constructor is found by reflection,
 * cached, and called with the mask so that absent values take their declared defaults. Writing
 * emits all fourteen keys in declaration order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RouteStopJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RouteStop>() {
    /**
     * The order of keys here fixes the indices that selectName returns in fromJson: index 0 is
     * shipment_id and 13 is late_risk. Reordering this list without reordering the when branches
     * would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("shipment_id", "name",
            "route_sequence", "state", "lat", "lng", "has_geo", "street", "city", "cod_amount",
            "currency", "deadline_ts", "deadline_label", "late_risk")

    /**
     * The seven adapters are shared by type: stringAdapter serves both name and state,
     * nullableDoubleAdapter serves lat, lng and codAmount, and booleanAdapter serves hasGeo and
     * lateRisk.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "shipmentId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "routeSequence")

    /**
     * javaObjectType requests the boxed Double type, so this adapter can return null for a JSON
     * null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "hasGeo")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "street")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "deadlineTs")

    @Volatile
    private var constructorRef: Constructor<RouteStop>? = null

    /**
     * The capacity of 31 is exactly the length of the result: 21 characters for the prefix, 9 for
     * the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("RouteStop").append(')')
    }

    override fun fromJson(reader: JsonReader): RouteStop {
        var shipmentId: Long? = null
        var name: String? = null
        var routeSequence: Int = 0
        var state: String? = null
        var lat: Double? = null
        var lng: Double? = null
        var hasGeo: Boolean = false
        var street: String? = null
        var city: String? = null
        var codAmount: Double? = null
        var currency: String? = null
        var deadlineTs: Long? = null
        var deadlineLabel: String? = null
        var lateRisk: Boolean = false
        // Starts with every bit set, and clearing a bit marks that constructor parameter as
        // supplied. Only bits 2, 6, 11, 12 and 13 are ever cleared; these are the positions of
        // routeSequence, hasGeo, deadlineTs, deadlineLabel and lateRisk, the parameters with
        // defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the key's index in options, or -1 for an unlisted key. A repeated key is
            // read again, and its later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // A required key sent with an explicit JSON null fails immediately with a
                // JsonDataException naming both the property and the JSON key.
                0 -> shipmentId = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("shipmentId", "shipment_id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> {
                    routeSequence = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("routeSequence",
                            "route_sequence", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
                        "state", reader)
                // Nullable fields without defaults need no mask bit: if the key is absent, the
                // local stays null and null is passed to the constructor.
                4 -> lat = nullableDoubleAdapter.fromJson(reader)
                5 -> lng = nullableDoubleAdapter.fromJson(reader)
                6 -> {
                    hasGeo = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("hasGeo", "has_geo", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> street = nullableStringAdapter.fromJson(reader)
                8 -> city = nullableStringAdapter.fromJson(reader)
                9 -> codAmount = nullableDoubleAdapter.fromJson(reader)
                10 -> currency = nullableStringAdapter.fromJson(reader)
                11 -> {
                    deadlineTs = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    deadlineLabel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    lateRisk = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("lateRisk", "late_risk", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader positioned after this object for the next
        // value in the enclosing document.
        reader.endObject()
        // 0xffffc7bb is -1 with the five default bits cleared, that is, the inverse of
        // 0x4+0x40+0x800+0x1000+0x2000 = 0x3844. Example: a payload without has_geo leaves bit 6
        // set, so the mask is 0xffffc7fb and the reflective branch runs.
        if (mask0 == 0xffffc7bb.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RouteStop(
                shipmentId = shipmentId ?: throw Util.missingProperty("shipmentId", "shipment_id",
                        reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                routeSequence = routeSequence,
                state = state ?: throw Util.missingProperty("state", "state", reader),
                lat = lat,
                lng = lng,
                hasGeo = hasGeo,
                street = street,
                city = city,
                codAmount = codAmount,
                currency = currency,
                deadlineTs = deadlineTs,
                deadlineLabel = deadlineLabel,
                lateRisk = lateRisk
            )
        } else {
            // Reflectively invoke the synthetic constructor defaulting all unset properties
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    RouteStop::class.java.getDeclaredConstructor(Long::class.java, String::class.java,
                    Int::class.javaPrimitiveType, String::class.java, Double::class.javaObjectType,
                    Double::class.javaObjectType, Boolean::class.javaPrimitiveType,
                    String::class.java, String::class.java, Double::class.javaObjectType,
                    String::class.java, Long::class.javaObjectType, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments are the fourteen values, then the mask, then the marker. For each set
            // bit, the constructor ignores the passed placeholder (for example hasGeo false) and
            // uses the declared default. A missing shipment_id, name or state throws while the
            // arguments are evaluated, before any instance exists.
            return localConstructor.newInstance(
            shipmentId ?: throw Util.missingProperty("shipmentId", "shipment_id", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            routeSequence,
            state ?: throw Util.missingProperty("state", "state", reader),
            lat,
            lng,
            hasGeo,
            street,
            city,
            codAmount,
            currency,
            deadlineTs,
            deadlineLabel,
            lateRisk,
            mask0,
            /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Passes every property to its adapter, including nullable ones holding null, in the same
     * order as options. Whether a null is actually emitted depends on the writer's settings.
     */
    override fun toJson(writer: JsonWriter, value_: RouteStop?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shipment_id")
        longAdapter.toJson(writer, value_.shipmentId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("route_sequence")
        intAdapter.toJson(writer, value_.routeSequence)
        writer.name("state")
        stringAdapter.toJson(writer, value_.state)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        nullableDoubleAdapter.toJson(writer, value_.lng)
        writer.name("has_geo")
        booleanAdapter.toJson(writer, value_.hasGeo)
        writer.name("street")
        nullableStringAdapter.toJson(writer, value_.street)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("cod_amount")
        nullableDoubleAdapter.toJson(writer, value_.codAmount)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("deadline_ts")
        nullableLongAdapter.toJson(writer, value_.deadlineTs)
        writer.name("deadline_label")
        nullableStringAdapter.toJson(writer, value_.deadlineLabel)
        writer.name("late_risk")
        booleanAdapter.toJson(writer, value_.lateRisk)
        writer.endObject()
    }
}
