/*
 * Converts PhoneOtpRequestBody to and from a JSON object with required phone and device_id
 * strings, mapping device_id to the deviceId property. A single String adapter serves both fields,
 * and fromJson collects the values in nullable locals before building the object.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PhoneOtpRequestBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PhoneOtpRequestBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("phone", "device_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "phone")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("PhoneOtpRequestBody").append(')') }

  override fun fromJson(reader: JsonReader): PhoneOtpRequestBody {
    var phone: String? = null
    var deviceId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            phone = stringAdapter.fromJson(reader)
            // An explicit null fails at once with unexpectedNull naming the JSON key; a missing
            // key is only caught after the object ends, by missingProperty below.
            if (phone == null) {
                throw Util.unexpectedNull("phone", "phone", reader)
            }
        }
        1 -> {
            deviceId = stringAdapter.fromJson(reader)
            if (deviceId == null) {
                throw Util.unexpectedNull("deviceId", "device_id", reader)
            }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both checks run after endObject, so an object missing both phone and device_id reports only
    // phone, the first one evaluated.
    return PhoneOtpRequestBody(
        phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PhoneOtpRequestBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always written, in the same order as options.
    writer.beginObject()
    writer.name("phone")
    stringAdapter.toJson(writer, value_.phone)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }
}
