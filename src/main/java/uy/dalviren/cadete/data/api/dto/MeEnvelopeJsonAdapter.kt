/*
 * Converts between MeEnvelope and a JSON object with keys "ok", "data" and "error", handing each
 * value to an adapter that the Moshi instance supplies at construction. fromJson reads keys in any
 * order, skips unknown ones and builds the envelope only after the object closes. toJson writes
 * all three keys in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName")
public class MeEnvelopeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MeEnvelope>() {
  /**
   * The index order here must match the when branches in fromJson: "ok" is 0, "data" 1 and "error"
   * 2, and an unmatched name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val nullableMeDataAdapter: JsonAdapter<MeData?> = moshi.adapter(MeData::class.java,
      emptySet(), "data")

  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java,
      emptySet(), "error")

  public override fun fromJson(reader: JsonReader): MeEnvelope {
    var ok: Boolean? = null
    var data: MeData? = null
    var error: ApiError? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A literal null for "ok" fails at once; if a key repeats, the last value read wins.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> data = nullableMeDataAdapter.fromJson(reader)
        2 -> error = nullableApiErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent "ok" is detected only here, after the whole object is consumed, while an absent
    // "data" or "error" stays null.
    return MeEnvelope(
      ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
      data = data,
      error = error,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MeEnvelope?) {
    if (value_ == null) {
      // A null envelope is rejected rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("data")
    nullableMeDataAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MeEnvelope").append(')')
    }
}
