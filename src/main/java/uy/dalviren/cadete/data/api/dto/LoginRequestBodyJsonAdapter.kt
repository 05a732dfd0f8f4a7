/*
 * Converts a login request between JSON and LoginRequestBody. The four wire names are matched
 * against one shared options table, and every value is decoded with a single String adapter.
 * fromJson collects each field into a nullable local while walking the object and checks presence
 * only after the object closes, so field order in the input does not matter. toJson needs a
 * non-null value.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [LoginRequestBody].
 *
 * `fromJson` requires `login`, `password`, `device_id` and `device_name`
 * and skips any unknown object fields; `toJson` always writes the four
 * fields in that order.
 */
class LoginRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequestBody>() {
  /**
   * Index order here must match the when branches in fromJson: 0 is login, and so on through 3 for
   * device_name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("login", "password", "device_id", "device_name")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "login")

  override fun toString(): String = "GeneratedJsonAdapter(LoginRequestBody)"

  override  fun fromJson(reader: JsonReader): LoginRequestBody {
    var login: String? = null
    var password: String? = null
    var deviceId: String? = null
    var deviceName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the table index, or -1 for a name not in the table. A repeated key simply
      // overwrites the earlier value, and an explicit JSON null fails at once with unexpectedNull.
      when (reader.selectName(options)) {
        0 -> login = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login", "login", reader)
        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
        2 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
        3 -> deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName", "device_name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field never seen fails here, checked in declaration order: for
    // {"login":"a","password":"b","x":1}, x is skipped and the error names deviceId.
    return LoginRequestBody(
        login = login ?: throw Util.missingProperty("login", "login", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        deviceName = deviceName ?: throw Util.missingProperty("deviceName", "device_name", reader)
    )
  }

  override  fun toJson(writer: JsonWriter, value: LoginRequestBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("login")
    stringAdapter.toJson(writer, value.login)
    writer.name("password")
    stringAdapter.toJson(writer, value.password)
    writer.name("device_id")
    stringAdapter.toJson(writer, value.deviceId)
    writer.name("device_name")
    stringAdapter.toJson(writer, value.deviceName)
    writer.endObject()
  }
}
