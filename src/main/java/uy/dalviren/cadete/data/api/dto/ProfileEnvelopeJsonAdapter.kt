/*
 * Reads and writes ProfileEnvelope as a JSON object with the keys ok, data and error. Only ok is
 * required: if it is missing or null, reading throws. If data or error is absent or null in the
 * input, that field stays null. Nested values go through the ProfileData and ApiError adapters
 * taken from the Moshi instance, so ProfileData parsing still enforces its own required keys.
 * Unknown keys are skipped.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProfileEnvelopeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileEnvelope>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val nullableProfileDataAdapter: JsonAdapter<ProfileData?> =
      moshi.adapter(ProfileData::class.java, emptySet(), "data")

  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
      moshi.adapter(ApiError::class.java, emptySet(), "error")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProfileEnvelope").append(')') }

  override fun fromJson(reader: JsonReader): ProfileEnvelope {
    var ok: Boolean? = null
    var data: ProfileData? = null
    var error: ApiError? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        // A JSON null here leaves data null without raising an error, unlike the ok branch.
        1 -> data = nullableProfileDataAdapter.fromJson(reader)
        2 -> error = nullableApiErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProfileEnvelope(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        data = data,
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, value: ProfileEnvelope?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("data")
    // All three names are always written, even when data or error is null. Whether a null value
    // actually appears in the output depends on the writer's serializeNulls setting.
    nullableProfileDataAdapter.toJson(writer, value.data)
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
