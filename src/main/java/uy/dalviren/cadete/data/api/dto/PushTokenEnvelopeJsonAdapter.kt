/*
 * Reads and writes PushTokenEnvelope as a JSON object with a required boolean ok and an optional
 * ApiError error. fromJson holds ok as a boxed Boolean and records in a mask whether error
 * appeared. After the object closes, a missing ok fails. The mask then chooses between the plain
 * constructor and a default-argument constructor found by reflection and cached in constructorRef.
 * toJson always emits both keys in that order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PushTokenEnvelopeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PushTokenEnvelope>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "ok")

  private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<PushTokenEnvelope>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PushTokenEnvelope").append(')') }

  override fun fromJson(reader: JsonReader): PushTokenEnvelope {
    var ok: Boolean? = null
    var error_: ApiError? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for ok fails here, while an absent ok fails only after the whole object has
        // been read.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> {
          error_ = nullableApiErrorAdapter.fromJson(reader)
          // `error` was present in the JSON, so its default is not needed; clear its bit.
          mask0 = mask0 and (1 shl 1).inv()
        }
        else -> continue
      }
    }
    reader.endObject()
    // Only bit 1 tracks a default. 0xfffffffd means error was present, whereas -1 means it was
    // absent and the constructor path supplies error's default.
    return if (mask0 == 0xfffffffd.toInt()) {
      PushTokenEnvelope(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        error = error_,
      )
    } else {
      val localConstructor: Constructor<PushTokenEnvelope> = this.constructorRef ?:
          PushTokenEnvelope::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          ApiError::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          ok ?: throw Util.missingProperty("ok", "ok", reader),
          error_,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PushTokenEnvelope?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    // When error is null, the name is still passed to the writer; whether it appears in the output
    // depends on the writer's serializeNulls setting.
    writer.name("error")
    nullableApiErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
