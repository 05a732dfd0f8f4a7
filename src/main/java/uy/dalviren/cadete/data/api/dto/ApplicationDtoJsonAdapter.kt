/*
 * Converts ApplicationDto to and from a JSON object with snake_case keys, handing each property to
 * a Moshi adapter that is built once in the constructor. fromJson reads keys in any order into
 * local variables and records in a bit mask which of the defaulted properties it saw. It then
 * calls either the primary constructor or the Kotlin default-argument constructor, which it finds
 * by reflection and caches. toJson writes every property back under its JSON key.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import uy.dalviren.cadete.util.FalseAsNull

class ApplicationDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApplicationDto>() {
  /**
   * The order of these keys sets the index that selectName returns, so id is 0 and updated_at is
   * 16, and the when branches in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "state", "name", "document_number", "phone", "email", "city", "zone_ids", "vehicle",
      "has_own_vehicle", "has_license", "availability", "notes", "has_document_photo",
      "has_license_photo", "courier_ready", "updated_at")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "state")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val listOfLongAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
      emptySet(), "zoneIds")

  /**
   * This adapter is for primitive booleans, and a JSON null for any of the five flags makes
   * fromJson throw instead of falling back to a default.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "hasOwnVehicle")

  /**
   * This adapter is looked up with the FalseAsNull qualifier, so updated_at is read and written by
   * whatever adapter the Moshi instance holds for that annotation, not by the plain string
   * adapter.
   */
  private val nullableStringAtFalseAsNullAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, setOf(FalseAsNull()), "updatedAt")

  /**
   * The reflected default-argument constructor is cached after its first use. Concurrent first
   * calls may each look it up, and any of the results works.
   */
  @Volatile
  private var constructorRef: Constructor<ApplicationDto>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ApplicationDto").append(')') }

  override fun fromJson(reader: JsonReader): ApplicationDto {
    var id: Long? = null
    var state: String? = null
    var name: String? = null
    var documentNumber: String? = null
    var phone: String? = null
    var email: String? = null
    var city: String? = null
    var zoneIds: List<Long>? = null
    var vehicle: String? = null
    // These placeholder false values matter only when the key appears. Otherwise the
    // default-argument constructor ignores them, because the matching mask bit stays set.
    var hasOwnVehicle: Boolean? = false
    var hasLicense: Boolean? = false
    var availability: String? = null
    var notes: String? = null
    var hasDocumentPhoto: Boolean? = false
    var hasLicensePhoto: Boolean? = false
    var courierReady: Boolean? = false
    var updatedAt: String? = null
    // Every bit starts set. Reading zone_ids or one of the flags clears the bit at that
    // parameter's position; zone_ids is parameter 7, so it clears 0x80.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableLongAdapter.fromJson(reader)
        // state is required: an explicit null throws here, and a missing key throws
        // missingProperty when the object is built.
        1 -> state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state",
            reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> documentNumber = nullableStringAdapter.fromJson(reader)
        4 -> phone = nullableStringAdapter.fromJson(reader)
        5 -> email = nullableStringAdapter.fromJson(reader)
        6 -> city = nullableStringAdapter.fromJson(reader)
        7 -> {
            // zone_ids may be absent but not null. A JSON null throws, while a missing key leaves
            // bit 0x80 set so the declared default is used.
            zoneIds = listOfLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoneIds",
                "zone_ids", reader)
            mask0 = mask0 and 0x00000080.inv()
        }
        8 -> vehicle = nullableStringAdapter.fromJson(reader)
        9 -> {
            hasOwnVehicle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasOwnVehicle",
                "has_own_vehicle", reader)
            mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
            hasLicense = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasLicense",
                "has_license", reader)
            mask0 = mask0 and 0x00000400.inv()
        }
        11 -> availability = nullableStringAdapter.fromJson(reader)
        12 -> notes = nullableStringAdapter.fromJson(reader)
        13 -> {
            hasDocumentPhoto = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasDocumentPhoto",
                "has_document_photo", reader)
            mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
            hasLicensePhoto = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasLicensePhoto",
                "has_license_photo", reader)
            mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
            courierReady = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("courierReady",
                "courier_ready", reader)
            mask0 = mask0 and 0x00008000.inv()
        }
        16 -> updatedAt = nullableStringAtFalseAsNullAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so unknown keys of any shape are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xE680 is the sum of the six cleared bits, 0x80+0x200+0x400+0x2000+0x4000+0x8000. Equality
    // means every defaulted property was present, so the primary constructor receives real values
    // and the casts and !! cannot fail.
    if (mask0 == 0x0000E680.inv()) {
      return ApplicationDto(
        id = id,
        state = state ?: throw Util.missingProperty("state", "state", reader),
        name = name,
        documentNumber = documentNumber,
        phone = phone,
        email = email,
        city = city,
        zoneIds = zoneIds as List<Long>,
        vehicle = vehicle,
        hasOwnVehicle = hasOwnVehicle!!,
        hasLicense = hasLicense!!,
        availability = availability,
        notes = notes,
        hasDocumentPhoto = hasDocumentPhoto!!,
        hasLicensePhoto = hasLicensePhoto!!,
        courierReady = courierReady!!,
        updatedAt = updatedAt
      )
    } else {
      // At least one defaulted key was missing. For example, without has_license bit 0x400 stays
      // set, and the synthetic constructor uses ApplicationDto's declared default for that
      // parameter instead of the placeholder false.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ApplicationDto> = this.constructorRef ?:
          ApplicationDto::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, List::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The arguments follow the reflected signature: the 17 properties, then mask0, then null in
      // the DefaultConstructorMarker slot.
      return localConstructor.newInstance(
        id,
        state ?: throw Util.missingProperty("state", "state", reader),
        name,
        documentNumber,
        phone,
        email,
        city,
        zoneIds,
        vehicle,
        hasOwnVehicle,
        hasLicense,
        availability,
        notes,
        hasDocumentPhoto,
        hasLicensePhoto,
        courierReady,
        updatedAt,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApplicationDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options. Null properties still pass through the
    // nullable adapters, so the writer's null setting decides whether they appear.
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("document_number")
    nullableStringAdapter.toJson(writer, value_.documentNumber)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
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
    writer.name("has_document_photo")
    booleanAdapter.toJson(writer, value_.hasDocumentPhoto)
    writer.name("has_license_photo")
    booleanAdapter.toJson(writer, value_.hasLicensePhoto)
    writer.name("courier_ready")
    booleanAdapter.toJson(writer, value_.courierReady)
    writer.name("updated_at")
    nullableStringAtFalseAsNullAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }
}
