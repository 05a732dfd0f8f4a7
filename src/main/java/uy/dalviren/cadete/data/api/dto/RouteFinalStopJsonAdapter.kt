/*
 * Reads and writes RouteFinalStop objects as JSON through Moshi, using delegate adapters fetched
 * once per value type in the constructor. fromJson matches each key against a fixed name table and
 * notes in a bitmask which optional keys appeared. It then either calls the constructor directly
 * or, if any optional key was missing, a reflective constructor that fills in defaults. toJson
 * writes all ten keys in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RouteFinalStopJsonAdapter : JsonAdapter<RouteFinalStop> {
  /**
   * selectName returns the position of a key in this list, and that position picks both the when
   * branch and the mask bit in fromJson, so all three must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "name", "street", "city",
      "lat", "lng", "shipment_ids", "route_sequence", "distance_m", "duration_s")

  private val nullableStringAdapter: JsonAdapter<String?>

  private val stringAdapter: JsonAdapter<String>

  private val nullableDoubleAdapter: JsonAdapter<Double?>

  private val listOfLongAdapter: JsonAdapter<List<Long>>

  private val intAdapter: JsonAdapter<Int>

  /**
   * Looked up on the first read that lacks a key and reused after that; a race between threads
   * only repeats the lookup and stores the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RouteFinalStop>? = null

  constructor(moshi: Moshi) : super() {
    this.nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "key")
    this.stringAdapter = moshi.adapter(String::class.java, emptySet(), "name")
    this.nullableDoubleAdapter = moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")
    this.listOfLongAdapter = moshi.adapter(Types.newParameterizedType(List::class.java,
        Long::class.javaObjectType), emptySet(), "shipmentIds")
    this.intAdapter = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "routeSequence")
  }

  /**
   * Capacity 36 is the exact result length: a 21-character prefix, 14 characters for the type name
   * and one parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RouteFinalStop").append(')') }

  override fun fromJson(reader: JsonReader): RouteFinalStop {
    var key: String? = null
    var name: String? = null
    var street: String? = null
    var city: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var shipmentIds: List<Long>? = null
    var routeSequence: Int = 0
    var distanceM: Double? = null
    var durationS: Double? = null
    // All bits start set and each branch clears the bit of its index, so after the loop a set bit
    // means the key was absent. Bit 1 stays set because name has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values; a repeated key overwrites the
          // earlier value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x1.inv())
        }
        1 -> name = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("name", "name", reader)
        2 -> {
          street = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x4.inv())
        }
        3 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x8.inv())
        }
        4 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (0x10.inv())
        }
        5 -> {
          lng = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (0x20.inv())
        }
        6 -> {
          // An explicit null here, or for name and route_sequence, throws at once. Only an absent
          // key may fall back to a default, and a missing name fails after the object closes.
          shipmentIds = listOfLongAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("shipmentIds", "shipment_ids", reader)
          mask0 = mask0 and (0x40.inv())
        }
        7 -> {
          routeSequence = intAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("routeSequence", "route_sequence", reader)
          mask0 = mask0 and (0x80.inv())
        }
        8 -> {
          distanceM = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (0x100.inv())
        }
        9 -> {
          durationS = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (0x200.inv())
        }
      }
    }
    reader.endObject()
    // Cada bit en cero marca un parámetro opcional leído; si falta alguno se usa el constructor
    // con valores por defecto.
    return if (mask0 == -1022) {
      // Taken only when all nine optional keys were read: bits 0x1 and 0x4 to 0x200 sum to 1021,
      // and -1 minus 1021 is -1022. The cast holds because bit 0x40 is cleared only after a
      // non-null read.
      RouteFinalStop(
        key = key,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        street = street,
        city = city,
        lat = lat,
        lng = lng,
        shipmentIds = shipmentIds as List<Long>,
        routeSequence = routeSequence,
        distanceM = distanceM,
        durationS = durationS
      )
    } else {
      // This constructor takes the ten fields, then the mask and a marker, and uses the declared
      // default for each parameter whose bit is set. JSON lacking only lat gives -1022 plus 0x10,
      // which is -1006, so lat gets its default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RouteFinalStop> = this.constructorRef ?:
          RouteFinalStop::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Double::class.javaObjectType,
          Double::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          key,
          name ?: throw Util.missingProperty("name", "name", reader),
          street,
          city,
          lat,
          lng,
          shipmentIds,
          routeSequence,
          distanceM,
          durationS,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RouteFinalStop?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys follow the order of the options table, and each value goes through the same adapter
    // that reads it.
    writer.beginObject()
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("street")
    nullableStringAdapter.toJson(writer, value_.street)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value_.city)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lng")
    nullableDoubleAdapter.toJson(writer, value_.lng)
    writer.name("shipment_ids")
    listOfLongAdapter.toJson(writer, value_.shipmentIds)
    writer.name("route_sequence")
    intAdapter.toJson(writer, value_.routeSequence)
    writer.name("distance_m")
    nullableDoubleAdapter.toJson(writer, value_.distanceM)
    writer.name("duration_s")
    nullableDoubleAdapter.toJson(writer, value_.durationS)
    writer.endObject()
  }
}
