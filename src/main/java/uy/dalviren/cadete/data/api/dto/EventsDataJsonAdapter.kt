/*
 * Converts EventsData to and from a JSON object with the keys results and shipment. Decoding of
 * list elements and of the shipment goes to adapters taken from the Moshi instance, so nested
 * objects follow their own rules. This class only enforces that both keys are present and
 * non-null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EventsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("results", "shipment")

    /**
     * The parameterized List<EventResult> type makes Moshi build a list adapter that decodes each
     * element as an EventResult.
     */
    private val listOfEventResultAdapter: JsonAdapter<List<EventResult>> =
        moshi.adapter<List<EventResult>>(Types.newParameterizedType(List::class.java,
        EventResult::class.java), emptySet(), "results")

    private val shipmentAdapter: JsonAdapter<Shipment> =
        moshi.adapter<Shipment>(Shipment::class.java, emptySet(), "shipment")

    public override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(").append("EventsData").append(')')
        }

    public override fun fromJson(reader: JsonReader): EventsData {
        var results: List<EventResult>? = null
        var shipment: Shipment? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // results
                    results = listOfEventResultAdapter.fromJson(reader)
                    // An empty array is accepted and gives an empty list; only a JSON null for
                    // results is rejected.
                    if (results == null) {
                        throw Util.unexpectedNull("results", "results", reader)
                    }

                }
                1 -> {
                    // shipment
                    shipment = shipmentAdapter.fromJson(reader)
                    if (shipment == null) {
                        throw Util.unexpectedNull("shipment", "shipment", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the whole value keeps the reader aligned, so extra keys from the
                    // server do not break decoding.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so a missing key is reported only once the whole
        // object has been read.
        if (results == null) {
            throw Util.missingProperty("results", "results", reader)
        }
        if (shipment == null) {
            throw Util.missingProperty("shipment", "shipment", reader)
        }
        return EventsData(
            results = results,
            shipment = shipment,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: EventsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listOfEventResultAdapter.toJson(writer, value_.results)
        writer.name("shipment")
        shipmentAdapter.toJson(writer, value_.shipment)
        writer.endObject()
    }
}
