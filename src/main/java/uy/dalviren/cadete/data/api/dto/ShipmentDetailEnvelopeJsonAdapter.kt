/*
 * Reads and writes ShipmentDetailEnvelope as a JSON object with ok, data and error keys, and hands
 * the nested Shipment and ApiError values to adapters taken from Moshi. No property has a default
 * value, so fromJson calls the primary constructor directly, without a bit mask or a reflective
 * constructor.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShipmentDetailEnvelopeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ShipmentDetailEnvelope>() {
    /**
     * selectName returns 0, 1 or 2 in this order to match the branches in fromJson, and -1 for any
     * key not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "ok")

    private val nullableShipmentAdapter: JsonAdapter<Shipment?> =
        moshi.adapter(Shipment::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
        moshi.adapter(ApiError::class.java, emptySet(), "error")

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("ShipmentDetailEnvelope")
            append(')')
        }

    override fun fromJson(reader: JsonReader): ShipmentDetailEnvelope {
        var ok: Boolean? = null
        var data: Shipment? = null
        var error: ApiError? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // ok must be a boolean: a JSON null throws unexpectedNull here, and a missing key
                // throws missingProperty when the envelope is built.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                    reader)
                // data and error stay null both when the key is absent and when its value is
                // explicit null, so the result cannot tell those cases apart.
                1 -> data = nullableShipmentAdapter.fromJson(reader)
                2 -> error = nullableApiErrorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ShipmentDetailEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            data = data,
            error = error,
        )
    }

    /**
     * Writes all three keys, passing a null data or error to its delegate, and rejects only a null
     * envelope.
     */
    override fun toJson(writer: JsonWriter, value_: ShipmentDetailEnvelope?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableShipmentAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
