/*
 * Converts ShipmentsData to and from JSON, reading keys into nullable locals and recording in a
 * bitmask whether active_ids appeared. The mask decides between calling the constructor directly
 * and using a default-filling constructor found by reflection, which is cached in constructorRef
 * after its first use. toJson always writes all three keys.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [ShipmentsData].
 *
 * Follows Moshi's codegen contract: when the defaulted property is present
 * in the JSON, calls the canonical constructor directly (fast path); when it
 * is absent, falls back to the synthetic
 * `kotlin.jvm.internal.DefaultConstructorMarker` constructor whose `Int`
 * argument is a bitmask of which defaulted fields were absent.
 */
class ShipmentsDataJsonAdapter(moshi: Moshi) : JsonAdapter<ShipmentsData>() {

    /**
     * Indices 0 to 2 from selectName must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "server_time",
        "shipments",
        "active_ids"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "serverTime")
    private val listOfShipmentAdapter: JsonAdapter<List<Shipment>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Shipment::class.java), emptySet(), "shipments")
    private val listOfLongAdapter: JsonAdapter<List<Long>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, java.lang.Long::class.java), emptySet(), "activeIds")

    /**
     * Filled lazily on the first slow-path read; it is volatile so other threads see it, and a
     * race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ShipmentsData>? = null

    override fun fromJson(reader: JsonReader): ShipmentsData {
        var serverTime: String? = null
        var shipments: List<Shipment>? = null
        var activeIds: List<Long>? = null
        // All bits start set, so every defaulted parameter counts as absent; only bit 2, matching
        // activeIds as the third constructor parameter, is ever cleared.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    serverTime = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("serverTime", "server_time", reader)
                }
                1 -> {
                    shipments = listOfShipmentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("shipments", "shipments", reader)
                }
                2 -> {
                    activeIds = listOfLongAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("activeIds", "active_ids", reader)
                    // Clears bit 2 (value 4): -1 and 0xFFFFFFFB gives -5, the exact value the
                    // fast-path check looks for.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Comparing the whole mask rather than one bit works because no other bit is ever cleared.
        if (mask0 == 0xFFFFFFFB.toInt()) {
            // Fast path: activeIds was present, so no defaults are needed.
            return ShipmentsData(
                serverTime = serverTime ?: throw Util.missingProperty("serverTime", "server_time", reader),
                shipments = shipments ?: throw Util.missingProperty("shipments", "shipments", reader),
                activeIds = activeIds!!
            )
        }

        // Slow path: activeIds absent — use the synthetic default-marker constructor
        // which fills in default values for missing fields using the mask.
        val ctor = constructorRef
            ?: ShipmentsData::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // Example: JSON without active_ids passes activeIds as null and mask -1, so the generated
        // constructor substitutes emptyList(); the trailing null fills the
        // DefaultConstructorMarker slot. Required fields are still checked before the call.
        return ctor.newInstance(
            serverTime ?: throw Util.missingProperty("serverTime", "server_time", reader),
            shipments ?: throw Util.missingProperty("shipments", "shipments", reader),
            activeIds,
            mask0,
            null
        )
    }

    /**
     * Writes activeIds even when it came from the default, so a round trip turns an absent key
     * into an empty array.
     */
    override fun toJson(writer: JsonWriter, value_: ShipmentsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("server_time")
        stringAdapter.toJson(writer, value_.serverTime)
        writer.name("shipments")
        listOfShipmentAdapter.toJson(writer, value_.shipments)
        writer.name("active_ids")
        listOfLongAdapter.toJson(writer, value_.activeIds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ShipmentsData)"
}
