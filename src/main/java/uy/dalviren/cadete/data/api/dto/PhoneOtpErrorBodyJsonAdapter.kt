/*
 * Reads and writes PhoneOtpErrorBody as a JSON object with one optional error key, handing the
 * nested value to the ApiError adapter that the Moshi instance supplies. A missing error key and
 * an explicit null both give a body whose error is null, and unknown keys are skipped.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PhoneOtpErrorBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PhoneOtpErrorBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
      moshi.adapter(ApiError::class.java, emptySet(), "error")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PhoneOtpErrorBody").append(')') }

  override fun fromJson(reader: JsonReader): PhoneOtpErrorBody {
    var error: ApiError? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Duplicate error keys are not rejected, so the last one read wins.
        0 -> error = nullableApiErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PhoneOtpErrorBody(
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, value_: PhoneOtpErrorBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
