/*
 * Converts the me payload between JSON and MeData. The courier and config objects go to their own
 * adapters from the Moshi instance, and server_time is read as a plain string without parsing it.
 * fromJson fills three nullable locals while scanning the object and builds MeData only after
 * endObject, so any key order works. toJson writes the three names back in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [MeData].
 *
 * All three fields are required (absent -> error, explicit null -> error);
 * unknown object fields are skipped.
 */
class MeDataJsonAdapter(moshi: Moshi) : JsonAdapter<MeData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("courier", "config", "server_time")
  private val courierFullAdapter: JsonAdapter<CourierFull> = moshi.adapter(CourierFull::class.java, emptySet(), "courier")
  private val serverConfigAdapter: JsonAdapter<ServerConfig> = moshi.adapter(ServerConfig::class.java, emptySet(), "config")
  /**
   * The serverTime label passed here is only the field name Moshi uses when reporting a failed
   * adapter lookup.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "serverTime")

  override fun toString(): String = "GeneratedJsonAdapter(MeData)"

  override  fun fromJson(reader: JsonReader): MeData {
    var courier: CourierFull? = null
    var config: ServerConfig? = null
    var serverTime: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Nested objects are decoded by the nested adapters inside this loop, so an error within
      // courier or config propagates from here before the remaining fields are read.
      when (reader.selectName(options)) {
        0 -> courier = courierFullAdapter.fromJson(reader) ?: throw Util.unexpectedNull("courier",
            "courier", reader)
        1 -> config = serverConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config",
            "config", reader)
        2 -> serverTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverTime",
            "server_time", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If several fields are absent, only the first in courier, config, server_time order is
    // reported.
    return MeData(
        courier = courier ?: throw Util.missingProperty("courier", "courier", reader),
        config = config ?: throw Util.missingProperty("config", "config", reader),
        serverTime = serverTime ?: throw Util.missingProperty("serverTime", "server_time", reader)
    )
  }

  override  fun toJson(writer: JsonWriter, value: MeData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("courier")
    courierFullAdapter.toJson(writer, value.courier)
    writer.name("config")
    serverConfigAdapter.toJson(writer, value.config)
    writer.name("server_time")
    stringAdapter.toJson(writer, value.serverTime)
    writer.endObject()
  }
}
