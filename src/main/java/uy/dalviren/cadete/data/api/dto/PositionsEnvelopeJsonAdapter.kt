/*
 * Converts PositionsEnvelope to and from JSON with Moshi, using a sub-adapter for each field that
 * is obtained once from the Moshi instance at construction. Reading walks the object's keys by
 * their index in the options table and keeps the last value seen for each key. The envelope is
 * built only after the object closes. Writing emits all three keys in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PositionsEnvelopeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PositionsEnvelope>() {
  /**
   * The order fixes the indexes that selectName returns below: 0 for ok, 1 for data and 2 for
   * error.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullablePositionsDataAdapter: JsonAdapter<PositionsData?> =
      moshi.adapter(PositionsData::class.java, emptySet(), "data")

  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java,
      emptySet(), "error")

  override fun fromJson(reader: JsonReader): PositionsEnvelope {
    var ok: Boolean? = null
    var data: PositionsData? = null
    var error: ApiError? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A literal null for ok is rejected here, while a missing ok key is rejected after the
          // loop.
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        }
        1 -> {
          // An absent key or a JSON null both leave data as null.
          data = nullablePositionsDataAdapter.fromJson(reader)
        }
        2 -> {
          error = nullableApiErrorAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PositionsEnvelope(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        data = data,
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, value_: PositionsEnvelope?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("data")
    nullablePositionsDataAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }

  /**
   * The capacity of 39 is the exact length of the produced text: 21 + 17 + 1 characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PositionsEnvelope").append(')') }
}
