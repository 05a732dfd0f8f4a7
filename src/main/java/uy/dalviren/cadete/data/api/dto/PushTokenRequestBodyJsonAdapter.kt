/*
 * Converts PushTokenRequestBody to and from JSON with keys token, platform and app_version,
 * mapping app_version to appVersion. token and appVersion are required, and platform may be
 * absent; only platform's presence is tracked in the mask. Values are gathered in one pass with
 * unknown keys skipped, and the required ones are checked after endObject. If platform came, the
 * plain constructor is used; otherwise the cached default-argument constructor fills in its
 * default.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PushTokenRequestBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PushTokenRequestBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "platform", "app_version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "appVersion")

  @Volatile
  private var constructorRef: Constructor<PushTokenRequestBody>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PushTokenRequestBody").append(')') }

  override fun fromJson(reader: JsonReader): PushTokenRequestBody {
    var token: String? = null
    var platform: String? = null
    var appVersion: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null fails immediately for any of the three keys, because none of the
        // properties is nullable.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> {
          platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          // `platform` was present in the JSON, so its default is not needed; clear its bit.
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> appVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
            "app_version", reader)
        else -> continue
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffd.toInt()) {
      // The cast holds because bit 1 is cleared only after platform has been assigned a non-null
      // string.
      PushTokenRequestBody(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        platform = platform as String,
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
      )
    } else {
      val localConstructor: Constructor<PushTokenRequestBody> = this.constructorRef ?:
          PushTokenRequestBody::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: {"token":"t","app_version":3} leaves mask0 at -1. platform goes in as null, and
      // the set bit 1 makes the constructor use "android". appVersion is unboxed into the first
      // int parameter and the mask into the second.
      localConstructor.newInstance(
          token ?: throw Util.missingProperty("token", "token", reader),
          platform,
          appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PushTokenRequestBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("app_version")
    intAdapter.toJson(writer, value_.appVersion)
    writer.endObject()
  }
}
