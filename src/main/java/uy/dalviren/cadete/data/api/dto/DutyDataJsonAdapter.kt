/*
 * Converts DutyData to and from a JSON object with the keys "is_on_duty" and "shift", handing each
 * value to an adapter taken from the Moshi instance at construction. fromJson reads the object
 * once, skips unknown keys and records in a bitmask whether "shift" appeared. That mask decides
 * whether the plain constructor or the reflective default-arguments constructor builds the result.
 * toJson writes both keys in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DutyDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DutyData>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("is_on_duty", "shift")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isOnDuty")

    private val nullableShiftSummaryAdapter: JsonAdapter<ShiftSummary?> =
        moshi.adapter(ShiftSummary::class.java, emptySet(), "shift")

    @Volatile
    private var constructorRef: Constructor<DutyData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(DutyData)"

    override fun fromJson(reader: JsonReader): DutyData {
        reader.beginObject()
        var isOnDuty: Boolean? = null
        var shift: ShiftSummary? = null
        // All bits set means every parameter is still missing; bit 1 (value 2) stands for shift,
        // the second constructor parameter.
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> isOnDuty = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isOnDuty", "is_on_duty", reader)
                1 -> {
                    shift = nullableShiftSummaryAdapter.fromJson(reader)
                    // Clearing bit 1 marks shift as supplied even when its JSON value is null: -1
                    // and 0xFFFFFFFD gives 0xFFFFFFFD (-3).
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
            }
        }
        reader.endObject()

        // Equal to -3 only when "shift" appeared, so no default is needed and the primary
        // constructor is used.
        if (mask0 == 0xFFFFFFFD.toInt()) {
            return DutyData(
                isOnDuty = isOnDuty ?: throw Util.missingProperty("isOnDuty", "is_on_duty", reader),
                shift = shift,
            )
        } else {
            // Kotlin's synthetic default-arguments constructor takes the mask and a marker; a set
            // bit there makes that parameter use its default, so a missing "shift" becomes null.
            val localConstructor: Constructor<DutyData> = constructorRef
                ?: DutyData::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    ShiftSummary::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            return localConstructor.newInstance(
                isOnDuty ?: throw Util.missingProperty("isOnDuty", "is_on_duty", reader),
                shift,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DutyData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_on_duty")
        booleanAdapter.toJson(writer, value_.isOnDuty)
        writer.name("shift")
        nullableShiftSummaryAdapter.toJson(writer, value_.shift)
        writer.endObject()
    }
}
