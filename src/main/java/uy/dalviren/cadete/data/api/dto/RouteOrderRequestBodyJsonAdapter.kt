/*
 * Converts RouteOrderRequestBody to and from a JSON object with the single key shipment_ids. Both
 * directions hand the list itself to a List<Long> adapter that is resolved once from the Moshi
 * instance at construction. Reading requires the key to be present and non-null, and writing
 * always emits it.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Adaptador Moshi para `RouteOrderRequestBody`.
 */
class RouteOrderRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<RouteOrderRequestBody>() {

    /**
     * Index 0 here is the 0 branch in fromJson, so the two must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("shipment_ids")

    private val listOfLongAdapter: JsonAdapter<List<Long>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
        emptySet(),
        "shipmentIds",
    )

    override fun fromJson(reader: JsonReader): RouteOrderRequestBody {
        reader.beginObject()
        var ids: List<Long>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails here, an empty array gives an empty list, and a repeated
                // key keeps the last value read.
                0 -> ids = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "shipmentIds", "shipment_ids", reader,
                )
                -1 -> {
                    // selectName does not consume a name it cannot match, so the name is skipped
                    // before its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A body without shipment_ids, such as an empty object, fails here instead of producing an
        // object with no ids.
        return RouteOrderRequestBody(
            shipmentIds = ids ?: throw Util.missingProperty("shipmentIds", "shipment_ids", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: RouteOrderRequestBody?) {
        // A null value is refused here, so null has to be handled by a nullSafe wrapper around
        // this adapter.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("shipment_ids")
        listOfLongAdapter.toJson(writer, value.shipmentIds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RouteOrderRequestBody)"
}
