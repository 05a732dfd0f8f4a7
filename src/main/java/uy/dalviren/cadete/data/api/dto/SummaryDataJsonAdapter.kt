/*
 * Converts between a JSON object with the keys from, to, days, totals and shipments and a
 * SummaryData, passing each nested value to an adapter taken from the Moshi instance at
 * construction. fromJson reads the keys in any order into nullable locals, closes the object, and
 * only then builds SummaryData, throwing if any key is absent or explicitly null. toJson writes
 * the five keys in a fixed order and rejects a null value. List elements follow whatever rules the
 * SummaryDay and SummaryShipment adapters enforce.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SummaryDataJsonAdapter(moshi: Moshi) : JsonAdapter<SummaryData>() {
  /**
   * selectName returns a key's position in this list (from is 0, shipments is 4), and the when
   * branches in fromJson match on those positions, so reordering here means reordering there too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("from", "to", "days", "totals",
      "shipments")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "from")

  /**
   * Types.newParameterizedType builds List<SummaryDay>, so Moshi returns a list adapter that
   * decodes each element through the SummaryDay adapter.
   */
  private val listOfSummaryDayAdapter: JsonAdapter<List<SummaryDay>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SummaryDay::class.java), emptySet(),
      "days")

  private val summaryTotalsAdapter: JsonAdapter<SummaryTotals> =
      moshi.adapter(SummaryTotals::class.java, emptySet(), "totals")

  private val listOfSummaryShipmentAdapter: JsonAdapter<List<SummaryShipment>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SummaryShipment::class.java),
      emptySet(), "shipments")

  /**
   * The capacity 33 is the exact length of the result: 21 characters of prefix, 11 for SummaryData
   * and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SummaryData").append(')') }

  public override fun fromJson(reader: JsonReader): SummaryData {
    var from: String? = null
    var to: String? = null
    var days: List<SummaryDay>? = null
    var totals: SummaryTotals? = null
    var shipments: List<SummaryShipment>? = null
    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null fails here at once, while an absent key is reported only after the loop,
            // by missingProperty.
            from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from",
                reader)
        }
        1 -> {
            to = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
        }
        2 -> {
            days = listOfSummaryDayAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days",
                "days", reader)
        }
        3 -> {
            totals = summaryTotalsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totals",
                "totals", reader)
        }
        4 -> {
            shipments = listOfSummaryShipmentAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("shipments", "shipments", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key such as "extra": {...} has its whole value skipped, nested content
          // included, so additional server fields do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so if both to and totals are missing the error names to.
    return SummaryData(
        from = from ?: throw Util.missingProperty("from", "from", reader),
        to = to ?: throw Util.missingProperty("to", "to", reader),
        days = days ?: throw Util.missingProperty("days", "days", reader),
        totals = totals ?: throw Util.missingProperty("totals", "totals", reader),
        shipments = shipments ?: throw Util.missingProperty("shipments", "shipments", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SummaryData?) {
    if (value_ == null) {
      // The message tells callers to wrap the adapter with nullSafe when nulls must be written.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("from")
    stringAdapter.toJson(writer, value_.from)
    writer.name("to")
    stringAdapter.toJson(writer, value_.to)
    writer.name("days")
    listOfSummaryDayAdapter.toJson(writer, value_.days)
    writer.name("totals")
    summaryTotalsAdapter.toJson(writer, value_.totals)
    writer.name("shipments")
    listOfSummaryShipmentAdapter.toJson(writer, value_.shipments)
    writer.endObject()
  }
}
