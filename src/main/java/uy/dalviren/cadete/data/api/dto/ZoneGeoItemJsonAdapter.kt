/*
 * Converts ZoneGeoItem to and from JSON objects with four shared Moshi adapters, one for each
 * value shape. Reading matches keys against a fixed option table and gathers values into local
 * nullables. After the object closes, it calls the constructor directly, since no property has a
 * default. Writing emits the five keys in the same order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "ReplaceJavaStaticMethodWithKotlinAnalog")
public class ZoneGeoItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ZoneGeoItem>() {
  /**
   * Indices here select the when branches in fromJson, so the option order and the branch numbers
   * must change together.
   */
  private val options: JsonReader.Options = 
      JsonReader.Options.of(
          "id", 
          "name", 
          "label", 
          "group", 
          "polygons"
      )

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "id")

  /**
   * Shared by name and group, which are both non-null Strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  /**
   * Built for List of List of List of Double, using the boxed Double type because generic
   * arguments need it.
   */
  private val listOfListOfListOfDoubleAdapter: JsonAdapter<List<List<List<Double>>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java,
      Double::class.javaObjectType))), emptySet(), "polygons")

  override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("ZoneGeoItem").append(')') }

  /**
   * For example, {"id":1,"name":"a","group":"g","polygons":[]} yields a null label, while dropping
   * group throws missingProperty after endObject.
   */
  override fun fromJson(reader: JsonReader): ZoneGeoItem {
    var id: Long? = null
    var name: String? = null
    var label: String? = null
    var group: String? = null
    var polygons: List<List<List<Double>>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // JSON null for id, name, group or polygons throws unexpectedNull immediately; label accepts
      // either null or absence.
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> label = nullableStringAdapter.fromJson(reader)
        3 -> group = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("group", "group", reader)
        4 -> polygons = listOfListOfListOfDoubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("polygons", "polygons", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing required keys are detected only here, after the whole object has been read.
    return ZoneGeoItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        label = label,
        group = group ?: throw Util.missingProperty("group", "group", reader),
        polygons = polygons ?: throw Util.missingProperty("polygons", "polygons", reader)
    )
  }

  /**
   * Rejects a null value. The label is written through the nullable adapter and the other fields
   * through their non-null ones.
   */
  override fun toJson(writer: JsonWriter, value_: ZoneGeoItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("group")
    stringAdapter.toJson(writer, value_.group)
    writer.name("polygons")
    listOfListOfListOfDoubleAdapter.toJson(writer, value_.polygons)
    writer.endObject()
  }
}
