/*
 * Converts between a JSON object and SummaryShipment, reading the snake_case keys and writing them
 * back in the same fixed order. Moshi supplies the delegate adapters once at construction, and
 * both directions reuse them. fromJson gathers each field into a local and builds the object only
 * after the whole JSON object has been read, so a missing required key is reported at the end.
 * toJson requires a non-null value.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import uy.dalviren.cadete.util.FalseAsNull

class SummaryShipmentJsonAdapter(moshi: Moshi) : JsonAdapter<SummaryShipment>() {
    /**
     * selectName returns a position in this list, and the numbered when branches in fromJson rely
     * on that position, so reordering the names breaks the mapping.
     */
    private val options = JsonReader.Options.of("id", "name", "delivered_at",
        "state", "courier_pay", "currency", "zone")

    /**
     * The trailing string names the property that Moshi cites if it cannot find an adapter for the
     * type.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "id")

    /**
     * Shared by name and state, which are both required strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Resolved with the FalseAsNull qualifier, so delivered_at goes through whatever adapter is
     * registered for that annotation instead of the plain string adapter.
     */
    private val nullableStringAtFalseAsNullAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, setOf(FalseAsNull()), "deliveredAt")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "courierPay")

    /**
     * Shared by currency and zone.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "currency")

    override fun fromJson(reader: JsonReader): SummaryShipment {
        var Id: Long? = null
        var Name: String? = null
        var DeliveredAt: String? = null
        var State: String? = null
        var CourierPay: Double? = null
        var Currency: String? = null
        var Zone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys yield -1 and are skipped together with their values, so extra keys do
            // not fail parsing; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    Id = longAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails here, while an absent key
                    // fails later, when the object is built.
                    if (Id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    Name = stringAdapter.fromJson(reader)
                    if (Name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                // The optional fields accept both an explicit null and a missing key, and either
                // way they end as null.
                2 -> DeliveredAt = nullableStringAtFalseAsNullAdapter.fromJson(reader)
                3 -> {
                    State = stringAdapter.fromJson(reader)
                    if (State == null) {
                        throw Util.unexpectedNull("state", "state", reader)
                    }
                }
                4 -> CourierPay = nullableDoubleAdapter.fromJson(reader)
                5 -> Currency = nullableStringAdapter.fromJson(reader)
                6 -> Zone = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Any required local still null here was never present, so missingProperty builds the
        // exception that is thrown.
        return SummaryShipment(
            id = Id ?: throw Util.missingProperty("id", "id", reader),
            name = Name ?: throw Util.missingProperty("name", "name", reader),
            deliveredAt = DeliveredAt,
            state = State ?: throw Util.missingProperty("state", "state", reader),
            courierPay = CourierPay,
            currency = Currency,
            zone = Zone
        )
    }

    override fun toJson(writer: JsonWriter, value: SummaryShipment?) {
        // Writing null is refused, and callers that need it must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("delivered_at")
        nullableStringAtFalseAsNullAdapter.toJson(writer, value.deliveredAt)
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.name("courier_pay")
        nullableDoubleAdapter.toJson(writer, value.courierPay)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value.currency)
        writer.name("zone")
        nullableStringAdapter.toJson(writer, value.zone)
        writer.endObject()
    }

    /**
     * The capacity 37 is exactly the length of "GeneratedJsonAdapter(SummaryShipment)": 21 + 15 +
     * 1.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SummaryShipment").append(')')
    }
}
