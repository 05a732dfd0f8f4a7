/*
 * Converts Profile to and from a JSON object whose snake_case keys map to Profile's camelCase
 * properties. Reading fills local variables in any key order. It then uses a bit mask, which
 * records whether the two defaulted list fields were present, to choose between calling the
 * Profile constructor directly and calling the defaults constructor by reflection. name is
 * required and must not be null, and the five other string fields accept null. The two id lists
 * may be absent but not null. The reflective constructor is looked up once and cached in
 * constructorRef.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ProfileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Profile>() {
  /**
   * zone_ids and super_express_zone_ids sit at positions 6 and 7, matching their constructor
   * parameter positions, so they use mask bits 6 and 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "document_number",
      "phone", "email", "vehicle", "employment", "zone_ids", "super_express_zone_ids")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "documentNumber")

  private val listOfLongAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "zoneIds")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Profile").append(')') }

  override fun fromJson(reader: JsonReader): Profile {
    var name: String? = null
    var documentNumber: String? = null
    var phone: String? = null
    var email: String? = null
    var vehicle: String? = null
    var employment: String? = null
    var zoneIds: List<Long>? = null
    var superExpressZoneIds: List<Long>? = null
    // A set bit marks a parameter whose default should be used. Starting from -1, every bit is
    // set, and reading a defaulted field clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> documentNumber = nullableStringAdapter.fromJson(reader)
        2 -> phone = nullableStringAdapter.fromJson(reader)
        3 -> email = nullableStringAdapter.fromJson(reader)
        4 -> vehicle = nullableStringAdapter.fromJson(reader)
        5 -> employment = nullableStringAdapter.fromJson(reader)
        6 -> {
          zoneIds = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneIds",
              "zone_ids", reader)
          // 0xffffffbf clears bit 6 (value 64), which marks zone_ids as supplied.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          superExpressZoneIds = listOfLongAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("superExpressZoneIds", "super_express_zone_ids", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff3f is -1 with bits 6 and 7 cleared (64 + 128 = 192), so this holds only when both
    // lists were read.
    if (mask0 == 0xffffff3f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Profile(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          documentNumber = documentNumber,
          phone = phone,
          email = email,
          vehicle = vehicle,
          employment = employment,
          zoneIds = zoneIds as List<Long>,
          superExpressZoneIds = superExpressZoneIds as List<Long>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<Profile> = this.constructorRef ?:
          Profile::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The mask tells the defaults constructor which arguments to replace with Profile's declared
      // defaults. For example, if only zone_ids was read, mask0 is 0xffffffbf and
      // superExpressZoneIds, still null, receives its default. The trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          documentNumber,
          phone,
          email,
          vehicle,
          employment,
          zoneIds,
          superExpressZoneIds,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Profile?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("document_number")
    nullableStringAdapter.toJson(writer, value.documentNumber)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value.phone)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("vehicle")
    nullableStringAdapter.toJson(writer, value.vehicle)
    writer.name("employment")
    nullableStringAdapter.toJson(writer, value.employment)
    writer.name("zone_ids")
    listOfLongAdapter.toJson(writer, value.zoneIds)
    writer.name("super_express_zone_ids")
    listOfLongAdapter.toJson(writer, value.superExpressZoneIds)
    writer.endObject()
  }

  /**
   * Volatile makes a constructor cached by one thread visible to other threads. A race only
   * repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Profile>? = null
}
