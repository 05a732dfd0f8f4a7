/*
 * Reads and writes SummaryEarnings as a JSON object with keys "amount" and "currency" through
 * Moshi. fromJson walks the keys in any order and passes each value to a field adapter created
 * once from the Moshi instance. It builds the object only after the closing brace. amount must be
 * present and non-null, currency may be missing or null, and unknown keys are skipped.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SummaryEarningsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SummaryEarnings>() {
    /**
     * The order here fixes the indexes selectName returns: 0 for amount and 1 for currency,
     * matching the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amount", "currency")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(),
        "amount")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "currency")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SummaryEarnings").append(')')
    }

    override fun fromJson(reader: JsonReader): SummaryEarnings {
        var amount: Double? = null
        var currency: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for amount throws at once instead of leaving amount
                    // unset.
                    amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount", reader)
                }

                1 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"currency":"UYU"} amount is still null here, so missingProperty throws, while
        // {"amount":120.5} yields currency null.
        return SummaryEarnings(
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
            currency = currency,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SummaryEarnings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amount")
        doubleAdapter.toJson(writer, value_.amount)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.endObject()
    }
}
