/*
 * Converts PositionsRequestBody to and from JSON, reading positions through a parameterized list
 * adapter and push_status as a nullable string. Because pushStatus has a default, reading records
 * in a bitmask which defaultable fields appeared. When all of them appeared, it uses the primary
 * constructor. Otherwise it uses a reflective default-arguments constructor.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PositionsRequestBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PositionsRequestBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("positions", "push_status")

  private val listOfOutgoingPositionAdapter: JsonAdapter<List<OutgoingPosition>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OutgoingPosition::class.java),
      emptySet(), "positions")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pushStatus")

  /**
   * Found by reflection on the first read that needs it and reused afterwards; volatile makes the
   * stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<PositionsRequestBody>? = null

  override fun fromJson(reader: JsonReader): PositionsRequestBody {
    var positions: List<OutgoingPosition>? = null
    var pushStatus: String? = null
    // All bits start set, meaning every defaultable field is still unread.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // positions has no default, so a null value here, or a missing key below, throws instead
          // of producing an instance.
          positions = listOfOutgoingPositionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("positions",
              "positions", reader)
        }
        1 -> {
          // Clearing bit 1 marks pushStatus as read, so its default value is not applied
          pushStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: reading push_status turns -1 into 0xfffffffd, which matches here, so the primary
    // constructor receives the value read, even a JSON null.
    if (mask0 == 0xfffffffd.toInt()) {
      return PositionsRequestBody(
          positions = positions ?: throw Util.missingProperty("positions", "positions", reader),
          pushStatus = pushStatus
      )
    } else {
      // Absent fields are filled in by the synthetic default-arguments constructor
      val localConstructor: Constructor<PositionsRequestBody> = this.constructorRef
          ?: PositionsRequestBody::class.java.getDeclaredConstructor(List::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // If push_status was absent, the mask stays -1 with bit 1 set, so the constructor
      // substitutes the null default; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          positions ?: throw Util.missingProperty("positions", "positions", reader),
          pushStatus,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PositionsRequestBody?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("positions")
    listOfOutgoingPositionAdapter.toJson(writer, value_.positions)
    writer.name("push_status")
    nullableStringAdapter.toJson(writer, value_.pushStatus)
    writer.endObject()
  }

  /**
   * The capacity of 42 equals the produced text's length: 21 + 20 + 1 characters.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PositionsRequestBody").append(')') }
}
