/*
 * Converts a logout response between JSON and LogoutEnvelope. Names are read through an options
 * table, and values go to a Boolean adapter and an ApiError adapter obtained from the Moshi
 * instance. Only ok is checked for presence after the object closes; error keeps whatever was last
 * read, or null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [LogoutEnvelope].
 *
 * `ok` is required; absent `error` decodes as null and is always written
 * (emitted as `null` when absent); unknown object fields are skipped.
 */
class LogoutEnvelopeJsonAdapter(moshi: Moshi) : JsonAdapter<LogoutEnvelope>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "error")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "ok")
  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java, emptySet(), "error")

  override fun toString(): String = "GeneratedJsonAdapter(LogoutEnvelope)"

  override  fun fromJson(reader: JsonReader): LogoutEnvelope {
    var ok: Boolean? = null
    var error: ApiError? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // By position in options, 0 is ok and 1 is error. A null ok is rejected while error accepts
      // null, so {"ok":false,"error":null} decodes with a null error.
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> error = nullableApiErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With {"error":null} alone, ok stays null and missingProperty names ok.
    return LogoutEnvelope(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        error = error
    )
  }

  override  fun toJson(writer: JsonWriter, value: LogoutEnvelope?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
