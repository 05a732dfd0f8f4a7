/*
 * Converts VersionInfo to and from JSON objects by matching keys against a fixed option table and
 * passing each value through one of three shared Moshi adapters. Reading collects fields into
 * local nullables and records in a bit mask whether play_url was seen. It then checks the required
 * fields and builds the object either with the ordinary constructor or with Kotlin's defaults
 * constructor, which is found by reflection and cached. Writing emits all six keys in the same
 * fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ReplaceJavaStaticMethodWithKotlinAnalog")
public class VersionInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VersionInfo>() {
  /**
   * Order matters here: selectName returns the index of the matched key, and the when branches in
   * fromJson depend on those indices.
   */
  private val options: JsonReader.Options = 
      JsonReader.Options.of(
          "version_code", 
          "version_name", 
          "min_version_code", 
          "apk_url", 
          "sha256", 
          "play_url"
      )

  /**
   * One Int adapter serves both version_code and min_version_code.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(),
      "versionCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "versionName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "apkUrl")

  /**
   * Volatile so that a constructor found on one thread is seen by others; a race only repeats the
   * reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<VersionInfo>? = null

  /**
   * A capacity of 33 is exactly the length of GeneratedJsonAdapter(VersionInfo).
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("VersionInfo").append(')') }

  override fun fromJson(reader: JsonReader): VersionInfo {
    var versionCode: Int? = null
    var versionName: String? = null
    var minVersionCode: Int? = null
    var apkUrl: String? = null
    var sha256: String? = null
    var playUrl: String? = null
    // Bit 5 is cleared once playUrl, the only parameter with a default, has been read.
    var mask0 = -1
    // The mask starts at -1 with every bit set; reading play_url clears bit 5 (value 32), which
    // leaves 0xffffffdf.
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped, and a repeated key overwrites the earlier value.
      // JSON null for a required field throws at once.
      when (reader.selectName(options)) {
        0 -> versionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode", "version_code", reader)
        1 -> versionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionName", "version_name", reader)
        2 -> minVersionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minVersionCode", "min_version_code", reader)
        3 -> apkUrl = nullableStringAdapter.fromJson(reader)
        4 -> sha256 = nullableStringAdapter.fromJson(reader)
        5 -> {
          playUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality means play_url was present, even as JSON null, so every argument comes from the
    // input; a missing required field still throws here.
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return VersionInfo(
          versionCode = versionCode ?: throw Util.missingProperty("versionCode", "version_code", reader),
          versionName = versionName ?: throw Util.missingProperty("versionName", "version_name", reader),
          minVersionCode = minVersionCode ?: throw Util.missingProperty("minVersionCode", "min_version_code", reader),
          apkUrl = apkUrl,
          sha256 = sha256,
          playUrl = playUrl
      )
    }
    // Otherwise go through the synthetic defaults constructor.
    val localConstructor: Constructor<VersionInfo> = this.constructorRef
        ?: VersionInfo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // A mask of -1 keeps bit 5 set, which tells the defaults constructor to use playUrl's default;
    // the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        versionCode ?: throw Util.missingProperty("versionCode", "version_code", reader),
        versionName ?: throw Util.missingProperty("versionName", "version_name", reader),
        minVersionCode ?: throw Util.missingProperty("minVersionCode", "min_version_code", reader),
        apkUrl,
        sha256,
        playUrl,
        mask0,
        null
    )
  }

  /**
   * Null values are rejected. Fields are written in option-table order, and the nullable ones go
   * through nullableStringAdapter.
   */
  override fun toJson(writer: JsonWriter, value_: VersionInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version_code")
    intAdapter.toJson(writer, value_.versionCode)
    writer.name("version_name")
    stringAdapter.toJson(writer, value_.versionName)
    writer.name("min_version_code")
    intAdapter.toJson(writer, value_.minVersionCode)
    writer.name("apk_url")
    nullableStringAdapter.toJson(writer, value_.apkUrl)
    writer.name("sha256")
    nullableStringAdapter.toJson(writer, value_.sha256)
    writer.name("play_url")
    nullableStringAdapter.toJson(writer, value_.playUrl)
    writer.endObject()
  }
}
