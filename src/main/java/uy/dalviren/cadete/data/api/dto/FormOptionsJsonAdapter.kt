/*
 * Reads and writes FormOptions as a JSON object with the keys "zone_groups", "vehicles" and
 * "availabilities", mapping zone_groups to zoneGroups. fromJson gathers each key into a nullable
 * local and then requires all three to be set. toJson writes the keys in that same fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormOptionsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FormOptions>() {
  /**
   * The key order here fixes the indexes 0, 1 and 2 that selectName yields in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("zone_groups", "vehicles",
      "availabilities")

  private val listOfZoneGroupAdapter: JsonAdapter<List<ZoneGroup>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ZoneGroup::class.java), emptySet(),
      "zoneGroups")

  /**
   * Vehicles and availabilities share this adapter because both are lists of string lists, and
   * "vehicles" is only the field name passed to Moshi.
   */
  private val listOfListOfStringAdapter: JsonAdapter<List<List<String>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(
      List::class.java, String::class.java)), emptySet(), "vehicles")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("FormOptions").append(')') }

  override fun fromJson(reader: JsonReader): FormOptions {
    var zoneGroups: List<ZoneGroup>? = null
    var vehicles: List<List<String>>? = null
    var availabilities: List<List<String>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may arrive in any order, a repeated key keeps its last value, and a JSON null for any
      // key throws unexpectedNull at once.
      when (reader.selectName(options)) {
        0 -> zoneGroups = listOfZoneGroupAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("zoneGroups", "zone_groups", reader)
        1 -> vehicles = listOfListOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("vehicles", "vehicles", reader)
        2 -> availabilities = listOfListOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("availabilities", "availabilities", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the object throws missingProperty, which names both the Kotlin property
    // and its JSON key, for example zoneGroups and zone_groups.
    return FormOptions(
        zoneGroups = zoneGroups ?: throw Util.missingProperty("zoneGroups", "zone_groups", reader),
        vehicles = vehicles ?: throw Util.missingProperty("vehicles", "vehicles", reader),
        availabilities = availabilities ?: throw Util.missingProperty("availabilities",
            "availabilities", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormOptions?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zone_groups")
    listOfZoneGroupAdapter.toJson(writer, value_.zoneGroups)
    writer.name("vehicles")
    listOfListOfStringAdapter.toJson(writer, value_.vehicles)
    writer.name("availabilities")
    listOfListOfStringAdapter.toJson(writer, value_.availabilities)
    writer.endObject()
  }
}
