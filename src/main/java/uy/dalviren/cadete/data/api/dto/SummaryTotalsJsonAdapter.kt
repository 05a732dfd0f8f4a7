/*
 * Reads and writes SummaryTotals, whose last four properties have Kotlin defaults. fromJson
 * records in a bit mask which of those four keys appeared. When all four were present, it calls
 * the ordinary constructor. Otherwise it calls the synthetic defaults constructor through
 * reflection and passes the mask, so Kotlin fills in the declared defaults for the absent ones.
 * That reflective constructor is looked up once and cached, and toJson writes every property in
 * the same key order that fromJson reads.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SummaryTotalsJsonAdapter(moshi: Moshi) : JsonAdapter<SummaryTotals>() {
    /**
     * The when branches in fromJson use these positions. Branches 4 to 7 clear the mask bit with
     * the same number, which must match the constructor parameter position, so reordering this
     * list breaks both mappings.
     */
    private val options = JsonReader.Options.of("delivered", "failed", "distance_km",
        "earnings", "rescheduled", "rescheduled_courier", "paid", "pending")

    /**
     * Shared by delivered, failed, rescheduled and rescheduledCourier.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "delivered")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "distanceKm")

    private val summaryEarningsAdapter: JsonAdapter<SummaryEarnings> = moshi.adapter(SummaryEarnings::class.java,
        emptySet(), "earnings")

    /**
     * This is the same lookup as the adapter above; only the declared nullability differs. That
     * lets paid and pending hold null, while earnings is null-checked by hand.
     */
    private val nullableSummaryEarningsAdapter: JsonAdapter<SummaryEarnings?> =
        moshi.adapter(SummaryEarnings::class.java, emptySet(), "paid")

    /**
     * Filled on the first call to the defaults path. Concurrent first calls may each do the lookup
     * and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SummaryTotals>? = null

    override fun fromJson(reader: JsonReader): SummaryTotals {
        var delivered: Int? = null
        var failed: Int? = null
        var distanceKm: Double? = null
        var earnings: SummaryEarnings? = null
        // These start non-null because the reflective constructor takes primitive int here, which
        // cannot receive null. When the key is absent, the set mask bit makes that constructor use
        // its own default instead.
        var rescheduled: Int? = 0
        var rescheduledCourier: Int? = 0
        var paid: SummaryEarnings? = null
        var pending: SummaryEarnings? = null
        // Bits 4-7 are cleared as the parameters that have defaults are read
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    delivered = intAdapter.fromJson(reader)
                    if (delivered == null) {
                        throw Util.unexpectedNull("delivered", "delivered", reader)
                    }
                }
                1 -> {
                    failed = intAdapter.fromJson(reader)
                    if (failed == null) {
                        throw Util.unexpectedNull("failed", "failed", reader)
                    }
                }
                2 -> {
                    distanceKm = doubleAdapter.fromJson(reader)
                    if (distanceKm == null) {
                        throw Util.unexpectedNull("distanceKm", "distance_km", reader)
                    }
                }
                3 -> {
                    earnings = summaryEarningsAdapter.fromJson(reader)
                    if (earnings == null) {
                        throw Util.unexpectedNull("earnings", "earnings", reader)
                    }
                }
                4 -> {
                    rescheduled = intAdapter.fromJson(reader)
                    if (rescheduled == null) {
                        throw Util.unexpectedNull("rescheduled", "rescheduled", reader)
                    }
                    // The bit is cleared only after the null check passes, so a cleared bit means
                    // a non-null Int reached this variable.
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    rescheduledCourier = intAdapter.fromJson(reader)
                    if (rescheduledCourier == null) {
                        throw Util.unexpectedNull("rescheduledCourier",
                            "rescheduled_courier", reader)
                    }
                    mask0 = mask0 and (1 shl 5).inv()
                }
                // An explicit null still clears the bit, which ends the same as omitting the key
                // because the default is also null.
                6 -> {
                    paid = nullableSummaryEarningsAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    pending = nullableSummaryEarningsAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff0f is -1 with bits 4 to 7 cleared, meaning all four defaulted keys were read, so
        // the !! below cannot fail. For example, JSON with only "paid" among them clears just bit
        // 6, giving 0xffffffbf, so the else branch runs and defaults apply to rescheduled,
        // rescheduled_courier and pending.
        if (mask0 == 0xffffff0f.toInt()) {
            // All parameters with defaults are set, we can use the primary constructor
            return SummaryTotals(
                delivered = delivered ?: throw Util.missingProperty("delivered",
                        "delivered", reader),
                failed = failed ?: throw Util.missingProperty("failed", "failed",
                        reader),
                distanceKm = distanceKm ?: throw Util.missingProperty("distanceKm",
                        "distance_km", reader),
                earnings = earnings ?: throw Util.missingProperty("earnings",
                        "earnings", reader),
                rescheduled = rescheduled!!,
                rescheduledCourier = rescheduledCourier!!,
                paid = paid,
                pending = pending
            )
        } else {
            // The parameter list is the eight property types, followed by an Int mask and the
            // Kotlin default-constructor marker. Bits 0 to 3 stay set, but those parameters have
            // no defaults, so their passed values are used.
            val localConstructor = this.constructorRef
                ?: SummaryTotals::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    SummaryEarnings::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    SummaryEarnings::class.java,
                    SummaryEarnings::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The required fields are still checked while the arguments are evaluated, so a
            // missing delivered, failed, distance_km or earnings throws before the reflective
            // call; the last two arguments are the mask and null for the marker.
            return localConstructor.newInstance(
                delivered ?: throw Util.missingProperty("delivered", "delivered",
                    reader),
                failed ?: throw Util.missingProperty("failed", "failed", reader),
                distanceKm ?: throw Util.missingProperty("distanceKm", "distance_km",
                    reader),
                earnings ?: throw Util.missingProperty("earnings", "earnings",
                    reader),
                rescheduled,
                rescheduledCourier,
                paid,
                pending,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SummaryTotals?) {
        // Null is rejected unless the adapter is wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A name is emitted for every property, whether or not it holds its default.
        writer.beginObject()
        writer.name("delivered")
        intAdapter.toJson(writer, value.delivered)
        writer.name("failed")
        intAdapter.toJson(writer, value.failed)
        writer.name("distance_km")
        doubleAdapter.toJson(writer, value.distanceKm)
        writer.name("earnings")
        summaryEarningsAdapter.toJson(writer, value.earnings)
        writer.name("rescheduled")
        intAdapter.toJson(writer, value.rescheduled)
        writer.name("rescheduled_courier")
        intAdapter.toJson(writer, value.rescheduledCourier)
        writer.name("paid")
        nullableSummaryEarningsAdapter.toJson(writer, value.paid)
        writer.name("pending")
        nullableSummaryEarningsAdapter.toJson(writer, value.pending)
        writer.endObject()
    }

    /**
     * 35 is the length of "GeneratedJsonAdapter(SummaryTotals)": 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("SummaryTotals").append(')')
    }
}
