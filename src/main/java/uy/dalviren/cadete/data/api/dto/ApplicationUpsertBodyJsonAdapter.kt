/*
 * Converts ApplicationUpsertBody to and from a JSON object through delegate adapters fetched from
 * the Moshi instance at construction. fromJson reads keys in any order into nullable locals,
 * matching names against the options table, and builds the object only after the closing brace,
 * rejecting required fields that are null or absent. toJson writes all ten keys through the same
 * delegates and throws on a null value unless the adapter is wrapped with nullSafe().
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ApplicationUpsertBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApplicationUpsertBody>() {
  /**
   * Key order here defines the indices matched in fromJson's when: 0 is name, 4 is zone_ids and 9
   * is notes. Reordering this list without the branches would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "document_number",
      "phone", "city", "zone_ids", "vehicle", "has_own_vehicle", "has_license", "availability",
      "notes")

  /**
   * Shared by the three required string fields; callers turn a null result into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * Same String lookup as stringAdapter but typed nullable, shared by city, vehicle, availability
   * and notes, whose nulls are kept.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "city")

  /**
   * Boxed Long element type, since a List cannot hold primitive longs.
   */
  private val listOfLongAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "zoneIds")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "hasOwnVehicle")

  /**
   * Capacity 43 is the 21-character prefix, the 21-character class name and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ApplicationUpsertBody").append(')') }

  override fun fromJson(reader: JsonReader): ApplicationUpsertBody {
    // Locals start null, so a required field still null after the loop means its key never
    // appeared.
    var name: String? = null
    var documentNumber: String? = null
    var phone: String? = null
    var city: String? = null
    var zoneIds: List<Long>? = null
    var vehicle: String? = null
    var hasOwnVehicle: Boolean? = null
    var hasLicense: Boolean? = null
    var availability: String? = null
    var notes: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unlisted keys give -1, and a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field fails here with unexpectedNull, distinct from
        // the missingProperty error for an absent key.
        0 -> name = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("name", "name", reader)
        1 -> documentNumber = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("documentNumber", "document_number", reader)
        2 -> phone = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("phone", "phone", reader)
        // Optional field: a JSON null and a missing key both leave city null.
        3 -> city = nullableStringAdapter.fromJson(reader)
        4 -> zoneIds = listOfLongAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("zoneIds", "zone_ids", reader)
        5 -> vehicle = nullableStringAdapter.fromJson(reader)
        6 -> hasOwnVehicle = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hasOwnVehicle", "has_own_vehicle", reader)
        7 -> hasLicense = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hasLicense", "has_license", reader)
        8 -> availability = nullableStringAdapter.fromJson(reader)
        9 -> notes = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields still null here were never in the input, while optional ones default to
    // null.
    return ApplicationUpsertBody(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        documentNumber = documentNumber ?: throw Util.missingProperty("documentNumber",
            "document_number", reader),
        phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
        city = city,
        zoneIds = zoneIds ?: throw Util.missingProperty("zoneIds", "zone_ids", reader),
        vehicle = vehicle,
        hasOwnVehicle = hasOwnVehicle ?: throw Util.missingProperty("hasOwnVehicle",
            "has_own_vehicle", reader),
        hasLicense = hasLicense ?: throw Util.missingProperty("hasLicense", "has_license", reader),
        availability = availability,
        notes = notes,
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApplicationUpsertBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the options table's order; whether null optional values appear depends
    // on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("document_number")
    stringAdapter.toJson(writer, value_.documentNumber)
    writer.name("phone")
    stringAdapter.toJson(writer, value_.phone)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("zone_ids")
    listOfLongAdapter.toJson(writer, value_.zoneIds)
    writer.name("vehicle")
    nullableStringAdapter.toJson(writer, value_.vehicle)
    writer.name("has_own_vehicle")
    booleanAdapter.toJson(writer, value_.hasOwnVehicle)
    writer.name("has_license")
    booleanAdapter.toJson(writer, value_.hasLicense)
    writer.name("availability")
    nullableStringAdapter.toJson(writer, value_.availability)
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.endObject()
  }
}
