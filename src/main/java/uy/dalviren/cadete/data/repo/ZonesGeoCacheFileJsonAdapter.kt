/*
 * Reads and writes a ZonesGeoCacheFile as a JSON object holding an optional "etag" string and a
 * required "data" object. Names are matched against a prebuilt options table, and each value is
 * passed to an adapter taken from the Moshi instance at construction.
 */
package uy.dalviren.cadete.data.repo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import uy.dalviren.cadete.data.api.dto.ZonesGeoData

class ZonesGeoCacheFileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ZonesGeoCacheFile>() {
  /**
   * The order of the names here sets the indexes matched in fromJson: 0 is etag and 1 is data.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("etag", "data")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "etag")

  private val zonesGeoDataAdapter: JsonAdapter<ZonesGeoData> =
      moshi.adapter(ZonesGeoData::class.java, emptySet(), "data")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ZonesGeoCacheFile").append(')') }

  override fun fromJson(reader: JsonReader): ZonesGeoCacheFile {
    var etag: String? = null
    var data: ZonesGeoData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> etag = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for data fails at once, while a null etag is accepted as is.
        1 -> data = zonesGeoDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing data key fails here with a missing-property error, and a missing etag stays null.
    return ZonesGeoCacheFile(
        etag = etag,
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ZonesGeoCacheFile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("etag")
    nullableStringAdapter.toJson(writer, value_.etag)
    writer.name("data")
    zonesGeoDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
