/*
 * Converts NavigationRouteRequestBody to and from JSON with Moshi. fromJson reads keys in any
 * order by matching them against options. It hands each value to a per-type delegate adapter and
 * records in mask0 which optional properties appeared. When both optional fields were read, it
 * calls the primary constructor directly. Otherwise it looks up the defaults constructor once by
 * reflection, caches it in constructorRef, and passes the mask so the missing defaults are filled
 * in. toJson writes the four keys in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NavigationRouteRequestBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NavigationRouteRequestBody>() {
    /**
     * Index order here matches the selectName branches below: 0 shipment_id, 1 from, 2 heading, 3
     * target.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("shipment_id", "from", "heading", "target")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "shipmentId")

    private val navigationRouteFromAdapter: JsonAdapter<NavigationRouteFrom> =
        moshi.adapter(NavigationRouteFrom::class.java, emptySet(), "from")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "heading")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "target")

    /**
     * Two threads may both do the reflective lookup on first use; the race only repeats work, and
     * Volatile makes the stored reference visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<NavigationRouteRequestBody>? = null

    override fun toString(): String =
        buildString(48) { append("GeneratedJsonAdapter(").append("NavigationRouteRequestBody").append(')') }

    override fun fromJson(reader: JsonReader): NavigationRouteRequestBody {
        var shipmentId: Long? = null
        var from: NavigationRouteFrom? = null
        var heading: Double? = null
        var target: String? = null
        // Starts as -1 with every bit set; reading heading clears bit 2 and reading target clears
        // bit 3, so a bit still set tells the defaults constructor to use that parameter's
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values instead of failing the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    shipmentId = longAdapter.fromJson(reader)
                    if (shipmentId == null) {
                        // An explicit JSON null for a required field fails here, while an absent
                        // key fails later through missingProperty.
                        throw Util.unexpectedNull("shipmentId", "shipment_id", reader)
                    }
                }
                1 -> {
                    from = navigationRouteFromAdapter.fromJson(reader)
                    if (from == null) {
                        throw Util.unexpectedNull("from", "from", reader)
                    }
                }
                2 -> {
                    heading = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    target = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // Both optional properties were present: no defaults needed
        if (mask0 == 0xfffffff3.toInt()) {
            return NavigationRouteRequestBody(
                shipmentId ?: throw Util.missingProperty("shipmentId", "shipment_id", reader),
                from ?: throw Util.missingProperty("from", "from", reader),
                heading,
                target,
            )
        }
        // Parameter types mirror the four properties, followed by the Int mask and the marker type
        // that the synthetic defaults constructor expects.
        val localConstructor = constructorRef ?: NavigationRouteRequestBody::class.java.getDeclaredConstructor(
            Long::class.javaPrimitiveType,
            NavigationRouteFrom::class.java,
            Double::class.javaObjectType,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also {
            constructorRef = it
        }
        // The trailing null fills the marker parameter; required fields are checked again because
        // a missing key leaves them null on this path too.
        return localConstructor.newInstance(
            shipmentId ?: throw Util.missingProperty("shipmentId", "shipment_id", reader),
            from ?: throw Util.missingProperty("from", "from", reader),
            heading,
            target,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: NavigationRouteRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shipment_id")
        longAdapter.toJson(writer, value_.shipmentId)
        writer.name("from")
        navigationRouteFromAdapter.toJson(writer, value_.from)
        // Optional properties get a name on every call; whether a null value reaches the output
        // depends on the writer's serializeNulls setting.
        writer.name("heading")
        nullableDoubleAdapter.toJson(writer, value_.heading)
        writer.name("target")
        nullableStringAdapter.toJson(writer, value_.target)
        writer.endObject()
    }
}
