/*
 * Converts ProfileData to and from a JSON object with the keys profile and options, passing each
 * value to the adapter that Moshi supplies for Profile and FormOptions. Reading accepts the two
 * keys in any order and skips unknown keys. The object is built only after the closing brace, so a
 * key that is absent or explicitly null fails with a Moshi exception naming it. Writing emits both
 * keys in a fixed order and rejects a null ProfileData.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProfileDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileData>() {
  /**
   * The order of the names here is the index that selectName returns in fromJson: 0 is profile and
   * 1 is options.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("profile", "options")

  private val profileAdapter: JsonAdapter<Profile> = moshi.adapter(Profile::class.java, emptySet(),
      "profile")

  private val formOptionsAdapter: JsonAdapter<FormOptions> =
      moshi.adapter(FormOptions::class.java, emptySet(), "options")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ProfileData").append(')') }

  override fun fromJson(reader: JsonReader): ProfileData {
    var profile: Profile? = null
    var options_: FormOptions? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> profile = profileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profile", "profile", reader)
        1 -> options_ = formOptionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_",
            "options", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Both fields are checked only after endObject, because either key may come last in the input.
    reader.endObject()
    return ProfileData(
        profile = profile ?: throw Util.missingProperty("profile", "profile", reader),
        options = options_ ?: throw Util.missingProperty("options_", "options", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProfileData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("profile")
    profileAdapter.toJson(writer, value.profile)
    writer.name("options")
    formOptionsAdapter.toJson(writer, value.options)
    writer.endObject()
  }
}
