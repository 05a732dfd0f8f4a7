/*
 * Converts ShiftSummary to and from a JSON object with snake_case keys, using one delegate adapter
 * per value type taken from the Moshi instance at construction. fromJson reads keys in any order
 * into locals and records in a bit mask which of the five properties with default values appeared.
 * It then builds the object with the primary constructor, or with Kotlin's default-argument
 * constructor, which it finds by reflection and caches. toJson writes all eight keys in a fixed
 * order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import uy.dalviren.cadete.util.FalseAsNull
import java.lang.reflect.Constructor

class ShiftSummaryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ShiftSummary>() {
    /**
     * selectName returns indexes in this order, and the when branches in fromJson match on those
     * indexes, so adding or moving a key means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "started_at",
        "ended_at", "distance_km", "delivered_count", "failed_count", "courier_pay_total",
        "currency")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    /**
     * This adapter is looked up with the FalseAsNull qualifier, so started_at and ended_at use
     * whatever adapter Moshi registers for that annotation instead of the plain string adapter;
     * both fields share it.
     */
    private val nullableStringAtFalseAsNullAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, setOf(FalseAsNull()), "startedAt")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "distanceKm")

    /**
     * One instance serves both delivered_count and failed_count; the last argument only names the
     * property in error messages.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "deliveredCount")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "currency")

    /**
     * The first fromJson call that needs defaults fills this in, and it is read without locking;
     * threads that race only repeat the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ShiftSummary>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("ShiftSummary").append(')')
        }

    override fun fromJson(reader: JsonReader): ShiftSummary {
        var id: Long? = null
        var startedAt: String? = null
        var endedAt: String? = null
        var distanceKm: Double? = null
        var deliveredCount: Int? = null
        var failedCount: Int? = null
        var courierPayTotal: Double? = null
        var currency: String? = null
        // Starts with every bit set; bits 3 to 7 stand for distanceKm through currency in
        // constructor parameter order, and each is cleared when its key appears, even if the value
        // is JSON null.
        var mask0 = -1

        reader.beginObject()
        // If a key appears twice, it is read again and the last value wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id fails here with unexpectedNull, while an absent id fails
                    // later with missingProperty.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> startedAt = nullableStringAtFalseAsNullAdapter.fromJson(reader)
                2 -> endedAt = nullableStringAtFalseAsNullAdapter.fromJson(reader)
                3 -> {
                    distanceKm = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    deliveredCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    failedCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    courierPayTotal = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when bits 3 to 7 were all cleared, meaning all five optional keys were
        // present; for example, a body lacking only currency leaves bit 7 set, so mask0 becomes
        // 0xffffff87 and the else branch runs.
        if (mask0 == 0xffffff07.toInt()) {
            return ShiftSummary(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                startedAt = startedAt,
                endedAt = endedAt,
                distanceKm = distanceKm,
                deliveredCount = deliveredCount,
                failedCount = failedCount,
                courierPayTotal = courierPayTotal,
                currency = currency,
            )
        } else {
            // The extra Int and DefaultConstructorMarker parameters select the synthetic
            // constructor Kotlin generates for default arguments; it reads the mask and uses the
            // default, null for all of these, for each optional parameter whose bit is still set.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                ShiftSummary::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, Double::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter, and id still passes through the
            // missingProperty check before the call.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                startedAt,
                endedAt,
                distanceKm,
                deliveredCount,
                failedCount,
                courierPayTotal,
                currency,
                mask0,
                null,
            )
        }
    }

    /**
     * Keys are written in the same order as the options table, and each property goes to its
     * delegate even when null; only a null ShiftSummary itself is rejected.
     */
    override fun toJson(writer: JsonWriter, value_: ShiftSummary?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("started_at")
        nullableStringAtFalseAsNullAdapter.toJson(writer, value_.startedAt)
        writer.name("ended_at")
        nullableStringAtFalseAsNullAdapter.toJson(writer, value_.endedAt)
        writer.name("distance_km")
        nullableDoubleAdapter.toJson(writer, value_.distanceKm)
        writer.name("delivered_count")
        nullableIntAdapter.toJson(writer, value_.deliveredCount)
        writer.name("failed_count")
        nullableIntAdapter.toJson(writer, value_.failedCount)
        writer.name("courier_pay_total")
        nullableDoubleAdapter.toJson(writer, value_.courierPayTotal)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.endObject()
    }
}
