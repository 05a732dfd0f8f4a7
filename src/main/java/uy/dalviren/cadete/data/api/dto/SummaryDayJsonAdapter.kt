/*
 * Maps a JSON day object to SummaryDay and back, translating distance_km to distanceKm and
 * rescheduled_courier to rescheduledCourier. Five keys are required. rescheduled and
 * rescheduled_courier start at 0 and stay 0 when absent, but an explicit null for either still
 * throws. fromJson collects values in any key order, closes the object and then constructs the
 * instance. toJson always writes all seven keys, so the optional counters come out as 0 instead of
 * being left out.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SummaryDayJsonAdapter(moshi: Moshi) : JsonAdapter<SummaryDay>() {
  /**
   * Positions 0 to 4 are the required keys. Positions 5 and 6 are the optional counters, matched
   * by the when branches 5 and 6 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("date", "delivered", "failed",
      "distance_km", "earnings", "rescheduled", "rescheduled_courier")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "date")

  /**
   * One Int adapter serves delivered, failed, rescheduled and rescheduledCourier. Only delivered
   * is passed as the lookup label.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "delivered")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "distanceKm")

  private val summaryEarningsAdapter: JsonAdapter<SummaryEarnings> =
      moshi.adapter(SummaryEarnings::class.java, emptySet(), "earnings")

  /**
   * The capacity 32 is the exact length: 21 for the prefix, 10 for SummaryDay and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SummaryDay").append(')') }

  public override fun fromJson(reader: JsonReader): SummaryDay {
    var date: String? = null
    var delivered: Int? = null
    var failed: Int? = null
    var distanceKm: Double? = null
    var earnings: SummaryEarnings? = null
    // Unlike the required fields, these two are non-null and start at 0, matching the constructor
    // defaults. They therefore need no missing-property check and pass straight into the
    // constructor.
    var rescheduled: Int = 0
    var rescheduledCourier: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
                reader)
        }
        1 -> {
            delivered = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("delivered",
                "delivered", reader)
        }
        2 -> {
            failed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("failed", "failed",
                reader)
        }
        3 -> {
            // The error carries both the Kotlin name distanceKm and the JSON name distance_km, so
            // a message can be traced to either side.
            distanceKm = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distanceKm",
                "distance_km", reader)
        }
        4 -> {
            earnings = summaryEarningsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("earnings",
                "earnings", reader)
        }
        5 -> {
            // "rescheduled": null throws here instead of falling back to 0. Only an absent key
            // yields 0.
            rescheduled = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("rescheduled", "rescheduled", reader)
        }
        6 -> {
            rescheduledCourier = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("rescheduledCourier", "rescheduled_courier", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their full values are skipped, so extra fields in a day object are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object with date, delivered 3, failed 1, distance_km 12.5 and earnings but
    // no counters yields rescheduled 0 and rescheduledCourier 0. If it also lacks failed,
    // missingProperty throws only after the whole object has been read.
    return SummaryDay(
        date = date ?: throw Util.missingProperty("date", "date", reader),
        delivered = delivered ?: throw Util.missingProperty("delivered", "delivered", reader),
        failed = failed ?: throw Util.missingProperty("failed", "failed", reader),
        distanceKm = distanceKm ?: throw Util.missingProperty("distanceKm", "distance_km", reader),
        earnings = earnings ?: throw Util.missingProperty("earnings", "earnings", reader),
        rescheduled = rescheduled,
        rescheduledCourier = rescheduledCourier
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SummaryDay?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("delivered")
    intAdapter.toJson(writer, value_.delivered)
    writer.name("failed")
    intAdapter.toJson(writer, value_.failed)
    writer.name("distance_km")
    doubleAdapter.toJson(writer, value_.distanceKm)
    writer.name("earnings")
    summaryEarningsAdapter.toJson(writer, value_.earnings)
    // The counters are written even when they are 0, so a round trip always produces both optional
    // keys.
    writer.name("rescheduled")
    intAdapter.toJson(writer, value_.rescheduled)
    writer.name("rescheduled_courier")
    intAdapter.toJson(writer, value_.rescheduledCourier)
    writer.endObject()
  }
}
