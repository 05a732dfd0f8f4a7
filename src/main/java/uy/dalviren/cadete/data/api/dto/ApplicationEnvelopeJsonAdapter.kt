/*
 * Reads and writes ApplicationEnvelope JSON with the keys ok, data and error, and hands the nested
 * objects to the adapters the Moshi instance supplies for ApplicationData and ApiError. fromJson
 * collects the fields in any order and skips unknown keys, while toJson writes all three keys.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ApplicationEnvelopeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApplicationEnvelope>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "ok")

  private val nullableApplicationDataAdapter: JsonAdapter<ApplicationData?> =
      moshi.adapter(ApplicationData::class.java, emptySet(), "data")

  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
      moshi.adapter(ApiError::class.java, emptySet(), "error")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ApplicationEnvelope").append(')') }

  override fun fromJson(reader: JsonReader): ApplicationEnvelope {
    var ok: Boolean? = null
    var data: ApplicationData? = null
    var error: ApiError? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // ok is required: a JSON null throws at once, and a missing key throws missingProperty
        // after the object closes.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        // data and error treat null and absence the same way, since both leave the value null, and
        // nothing here checks that they agree with ok.
        1 -> data = nullableApplicationDataAdapter.fromJson(reader)
        2 -> error = nullableApiErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ApplicationEnvelope(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        data = data,
        error = error,
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApplicationEnvelope?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are always written, and a null data or error is passed to its adapter.
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("data")
    nullableApplicationDataAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
