/*
 * Reads and writes RouteLeg objects as JSON through Moshi, with one delegate adapter per value
 * type fetched in the constructor and shared by all fields of that type. fromJson records in a
 * bitmask which of the eight keys appeared. It uses the direct constructor only when all of them
 * did, and otherwise a reflective one that applies defaults. toJson writes all eight keys in a
 * fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RouteLegJsonAdapter : JsonAdapter<RouteLeg> {
  /**
   * Each name's position here is the selectName result handled by the matching when branch, and it
   * is also that key's bit in the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("to_shipment_id", "route_sequence",
      "distance_m", "duration_s", "geometry", "deadline_ts", "late_risk", "final")

  /**
   * Shared by to_shipment_id and deadline_ts, just as nullableDoubleAdapter is shared by
   * distance_m and duration_s.
   */
  private val nullableLongAdapter: JsonAdapter<Long?>

  private val intAdapter: JsonAdapter<Int>

  private val nullableDoubleAdapter: JsonAdapter<Double?>

  private val nullableStringAdapter: JsonAdapter<String?>

  /**
   * Shared by late_risk and final; a JSON null for either throws in fromJson rather than giving
   * false.
   */
  private val booleanAdapter: JsonAdapter<Boolean>

  /**
   * Cached after the first read that lacks a key; concurrent first reads may each look it up, but
   * they store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RouteLeg>? = null

  constructor(moshi: Moshi) : super() {
    this.nullableLongAdapter = moshi.adapter(Long::class.javaObjectType, emptySet(),
        "toShipmentId")
    this.intAdapter = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "routeSequence")
    this.nullableDoubleAdapter = moshi.adapter(Double::class.javaObjectType, emptySet(), "distanceM")
    this.nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "geometry")
    this.booleanAdapter = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "lateRisk")
  }

  /**
   * Capacity 30 matches the result length: a 21-character prefix, 8 characters for the type name
   * and one parenthesis.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("RouteLeg").append(')') }

  override fun fromJson(reader: JsonReader): RouteLeg {
    var toShipmentId: Long? = null
    var routeSequence: Int = 0
    var distanceM: Double? = null
    var durationS: Double? = null
    var geometry: String? = null
    var deadlineTs: Long? = null
    var lateRisk: Boolean = false
    var final: Boolean = false
    // All bits start set, and each branch clears the bit of its index, so after the loop a set bit
    // marks an absent key. Repeated keys overwrite earlier ones, and unknown keys are skipped with
    // their values.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          toShipmentId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (0x1.inv())
        }
        1 -> {
          // A JSON null throws here; the default of 0 applies only when the key is absent.
          routeSequence = intAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("routeSequence", "route_sequence", reader)
          mask0 = mask0 and (0x2.inv())
        }
        2 -> {
          distanceM = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (0x4.inv())
        }
        3 -> {
          durationS = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (0x8.inv())
        }
        4 -> {
          geometry = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x10.inv())
        }
        5 -> {
          deadlineTs = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (0x20.inv())
        }
        6 -> {
          lateRisk = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lateRisk",
              "late_risk", reader)
          mask0 = mask0 and (0x40.inv())
        }
        7 -> {
          final = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("final_", "final",
              reader)
          mask0 = mask0 and (0x80.inv())
        }
      }
    }
    reader.endObject()
    // Cada bit en cero marca un parámetro leído; si falta alguno se usa el constructor con
    // valores por defecto.
    return if (mask0 == -256) {
      // Taken only if all eight keys were read: clearing bits 0x1 through 0x80 removes 255, and -1
      // minus 255 is -256.
      RouteLeg(
        toShipmentId = toShipmentId,
        routeSequence = routeSequence,
        distanceM = distanceM,
        durationS = durationS,
        geometry = geometry,
        deadlineTs = deadlineTs,
        lateRisk = lateRisk,
        final = final
      )
    } else {
      // This constructor takes the eight fields, then the mask and a marker, and substitutes the
      // declared default for each parameter whose bit is set. A leg without final gives -256 plus
      // 0x80, which is -128, so final comes from its default instead of the false passed here.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RouteLeg> = this.constructorRef ?:
          RouteLeg::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Int::class.javaPrimitiveType, Double::class.javaObjectType, Double::class.javaObjectType,
          String::class.java, Long::class.javaObjectType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          toShipmentId,
          routeSequence,
          distanceM,
          durationS,
          geometry,
          deadlineTs,
          lateRisk,
          final,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RouteLeg?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the order of the options table, each through the adapter that reads it
    // back.
    writer.beginObject()
    writer.name("to_shipment_id")
    nullableLongAdapter.toJson(writer, value_.toShipmentId)
    writer.name("route_sequence")
    intAdapter.toJson(writer, value_.routeSequence)
    writer.name("distance_m")
    nullableDoubleAdapter.toJson(writer, value_.distanceM)
    writer.name("duration_s")
    nullableDoubleAdapter.toJson(writer, value_.durationS)
    writer.name("geometry")
    nullableStringAdapter.toJson(writer, value_.geometry)
    writer.name("deadline_ts")
    nullableLongAdapter.toJson(writer, value_.deadlineTs)
    writer.name("late_risk")
    booleanAdapter.toJson(writer, value_.lateRisk)
    writer.name("final")
    booleanAdapter.toJson(writer, value_.final)
    writer.endObject()
  }
}
