/*
 * Converts OutgoingPosition to and from a JSON object whose keys are snake_case where the Kotlin
 * properties are camelCase, such as accuracy_m, shipment_id and is_mock. fromJson reads each key
 * into a nullable local and tracks in mask0 whether is_mock and signals were seen. It then builds
 * the object through the plain constructor when both were seen, and otherwise through a defaults
 * constructor that it looks up by reflection and caches in constructorRef. toJson writes all nine
 * keys in a fixed order, using delegate adapters taken from the Moshi instance.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OutgoingPositionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OutgoingPosition>() {
  /**
   * selectName returns a key's index in this list, so the branches in fromJson must keep this same
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ts", "lat", "lng",
      "accuracy_m", "speed", "battery", "shipment_id", "is_mock", "signals")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "ts")

  /**
   * One non-null Double adapter serves both lat and lng; the last argument only names the property
   * in Moshi's error messages.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "lat")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "accuracyM")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "battery")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "shipmentId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isMock")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "signals")

  /**
   * Volatile so that a constructor found by one thread is seen by other threads sharing this
   * adapter.
   */
  @Volatile
  private var constructorRef: Constructor<OutgoingPosition>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("OutgoingPosition").append(')') }

  override fun fromJson(reader: JsonReader): OutgoingPosition {
    var ts: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var accuracyM: Double? = null
    var speed: Double? = null
    var battery: Int? = null
    var shipmentId: Long? = null
    // Starts as false only so the variable has a value; if is_mock never appears, bit 7 of mask0
    // stays set and the defaults constructor replaces this value with the class default.
    var isMock: Boolean? = false
    var signals: String? = null
    // Starts with all bits set; a set bit marks a parameter that should take its default. Only bit
    // 7 (isMock) and bit 8 (signals) are ever cleared, matching their positions in the
    // constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            ts = stringAdapter.fromJson(reader)
            // An explicit JSON null for a required field fails here, while a missing key fails
            // later with missingProperty.
            if (ts == null) {
                throw Util.unexpectedNull("ts", "ts", reader)
            }
        }
        1 -> {
            lat = doubleAdapter.fromJson(reader)
            if (lat == null) {
                throw Util.unexpectedNull("lat", "lat", reader)
            }
        }
        2 -> {
            lng = doubleAdapter.fromJson(reader)
            if (lng == null) {
                throw Util.unexpectedNull("lng", "lng", reader)
            }
        }
        // Optional numeric fields accept either a missing key or an explicit null, and both leave
        // the value null.
        3 -> accuracyM = nullableDoubleAdapter.fromJson(reader)
        4 -> speed = nullableDoubleAdapter.fromJson(reader)
        5 -> battery = nullableIntAdapter.fromJson(reader)
        6 -> shipmentId = nullableLongAdapter.fromJson(reader)
        7 -> {
            isMock = booleanAdapter.fromJson(reader)
            if (isMock == null) {
                throw Util.unexpectedNull("isMock", "is_mock", reader)
            }
            // Clears bit 7, so isMock no longer takes its default.
            mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
            signals = nullableStringAdapter.fromJson(reader)
            // Cleared even when the value read is null, so an explicit null overrides the default
            // for signals, while a missing key keeps the default.
            mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: when both is_mock and signals are present, mask0 is 0xffffffff & 0xffffff7f &
    // 0xfffffeff = 0xfffffe7f, so no default is needed and the constructor is called directly.
    if (mask0 == 0xfffffe7f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OutgoingPosition(
        ts = ts ?: throw Util.missingProperty("ts", "ts", reader),
        lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
        lng = lng ?: throw Util.missingProperty("lng", "lng", reader),
        accuracyM = accuracyM,
        speed = speed,
        battery = battery,
        shipmentId = shipmentId,
        isMock = isMock!!,
        signals = signals
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, to do so we need the defaulting
      // constructor marker type
      val localConstructor: Constructor<OutgoingPosition> =
      constructorRef ?: OutgoingPosition::class.java.getDeclaredConstructor(
          String::class.java,
          java.lang.Double::class.javaPrimitiveType,
          java.lang.Double::class.javaPrimitiveType,
          java.lang.Double::class.java,
          java.lang.Double::class.java,
          java.lang.Integer::class.java,
          java.lang.Long::class.java,
          Boolean::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }

      // The required fields are still checked before the call. mask0 tells the constructor which
      // of isMock and signals to default, and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
      ts ?: throw Util.missingProperty("ts", "ts", reader),
      lat ?: throw Util.missingProperty("lat", "lat", reader),
      lng ?: throw Util.missingProperty("lng", "lng", reader),
      accuracyM, 
      speed, 
      battery, 
      shipmentId, 
      isMock, 
      signals,
      mask0,
          /*DefaultConstructorMarker*/null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: OutgoingPosition?) {
      if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written in options order. For a null optional value, whether its key appears
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("ts")
    stringAdapter.toJson(writer, value_.ts)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.lat)
    writer.name("lng")
    doubleAdapter.toJson(writer, value_.lng)
    writer.name("accuracy_m")
    nullableDoubleAdapter.toJson(writer, value_.accuracyM)
    writer.name("speed")
    nullableDoubleAdapter.toJson(writer, value_.speed)
    writer.name("battery")
    nullableIntAdapter.toJson(writer, value_.battery)
    writer.name("shipment_id")
    nullableLongAdapter.toJson(writer, value_.shipmentId)
    writer.name("is_mock")
    booleanAdapter.toJson(writer, value_.isMock)
    writer.name("signals")
    nullableStringAdapter.toJson(writer, value_.signals)
    writer.endObject()
  }
}
