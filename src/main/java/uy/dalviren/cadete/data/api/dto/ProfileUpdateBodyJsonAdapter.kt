/*
 * Converts ProfileUpdateBody to and from a JSON object whose four keys all carry nullable values.
 * fromJson reads the object in one pass, storing each known value and clearing that property's bit
 * in mask0, and skips unknown keys. When all four keys appeared it calls the ordinary constructor.
 * Otherwise it calls Kotlin's default-argument constructor, found once by reflection and cached,
 * so absent keys take their declared defaults. toJson writes the four keys in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProfileUpdateBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileUpdateBody>() {
  /**
   * Order matters: selectName returns an index into this list, and the when branches and mask bits
   * in fromJson use the same numbering.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("phone", "vehicle",
      "zone_ids", "super_express_zone_ids")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "phone")

  private val nullableListOfLongAdapter: JsonAdapter<List<Long>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "zoneIds")

  @Volatile
  private var constructorRef: Constructor<ProfileUpdateBody>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ProfileUpdateBody").append(')') }

  override fun fromJson(reader: JsonReader): ProfileUpdateBody {
    var phone: String? = null
    var vehicle: String? = null
    var zoneIds: List<Long>? = null
    var superExpressZoneIds: List<Long>? = null
    // A cleared bit marks a property that was read from the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          phone = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so "phone": null yields null rather than
          // the property's default.
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          vehicle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          zoneIds = nullableListOfLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          superExpressZoneIds = nullableListOfLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        else -> continue
      }
    }
    reader.endObject()
    // Example: with all four keys present, bits 0 to 3 are cleared, giving 0xfffffff0. If only
    // phone and zone_ids came, the mask is 0xfffffffa and the else branch runs.
    return if (mask0 == 0xfffffff0.toInt()) {
      ProfileUpdateBody(
        phone = phone,
        vehicle = vehicle,
        zoneIds = zoneIds,
        superExpressZoneIds = superExpressZoneIds,
      )
    } else {
      val localConstructor: Constructor<ProfileUpdateBody> = this.constructorRef ?:
          ProfileUpdateBody::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The bits still set in mask0 tell the constructor which parameters take their defaults; the
      // trailing null fills the marker parameter.
      localConstructor.newInstance(
          phone,
          vehicle,
          zoneIds,
          superExpressZoneIds,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ProfileUpdateBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("vehicle")
    nullableStringAdapter.toJson(writer, value_.vehicle)
    writer.name("zone_ids")
    nullableListOfLongAdapter.toJson(writer, value_.zoneIds)
    writer.name("super_express_zone_ids")
    nullableListOfLongAdapter.toJson(writer, value_.superExpressZoneIds)
    writer.endObject()
  }
}
