/*
 * Converts between NavDestination and a JSON object with keys "shipment_id", "name", "lat" and
 * "lng". fromJson collects values in any order, skips unknown keys and records in mask0 whether
 * "name" appeared. shipment_id, lat and lng must be present and non-null. If name appeared, the
 * constructor is called directly; otherwise a constructor taking the mask and a marker is looked
 * up by reflection, cached in constructorRef, and lets NavDestination apply its own default for
 * name.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName")
public class NavDestinationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NavDestination>() {
  /**
   * Indices 0 to 3 select the when branches in fromJson, so this order must stay in step with
   * them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("shipment_id", "name", "lat",
      "lng")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "shipmentId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "lat")

  /**
   * Volatile, so a cached constructor is visible across threads; two first calls racing may both
   * look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<NavDestination>? = null

  public override fun fromJson(reader: JsonReader): NavDestination {
    var shipmentId: Long? = null
    var name: String? = null
    var lat: Double? = null
    var lng: Double? = null
    // Every bit starts set, which means each defaulted parameter uses its default; bit 1 (value 2)
    // stands for name, the second parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> shipmentId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shipmentId",
            "shipment_id", reader)
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          // Clearing bit 1 records that name was given, even as an explicit null, turning -1 into
          // 0xfffffffd.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
        3 -> lng = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng", "lng", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"shipment_id":5,"name":null,"lat":1.0,"lng":2.0} leaves the mask at 0xfffffffd and
    // takes this branch with name null; without the "name" key the mask stays -1 and the else
    // branch runs.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return NavDestination(
          shipmentId = shipmentId ?: throw Util.missingProperty("shipmentId", "shipment_id", reader),
          name = name,
          lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
          lng = lng ?: throw Util.missingProperty("lng", "lng", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NavDestination> = this.constructorRef ?:
          NavDestination::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask tells the constructor which parameters take their defaults, and the trailing null
      // fills the marker parameter.
      @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
      return localConstructor.newInstance(
          shipmentId ?: throw Util.missingProperty("shipmentId", "shipment_id", reader),
          name,
          lat ?: throw Util.missingProperty("lat", "lat", reader),
          lng ?: throw Util.missingProperty("lng", "lng", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Writes the four keys in a fixed order and passes a null name to the string adapter.
   */
  public override fun toJson(writer: JsonWriter, value_: NavDestination?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("shipment_id")
    longAdapter.toJson(writer, value_.shipmentId)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.lat)
    writer.name("lng")
    doubleAdapter.toJson(writer, value_.lng)
    writer.endObject()
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("NavDestination").append(')')
    }
}
