/*
 * Converts AttachmentData to and from a JSON object with attachment_id and status keys. fromJson
 * collects both values in any order, skipping unknown keys, and fails if either is null or absent.
 * toJson writes both keys and throws on a null value unless the adapter is wrapped with
 * nullSafe().
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttachmentDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttachmentData>() {
  /**
   * Index 0 is attachment_id and index 1 is status, matching fromJson's branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attachment_id", "status")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "attachmentId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "status")

  /**
   * Capacity 36 is 21 prefix characters, 14 for the class name and one parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AttachmentData").append(')') }

  override fun fromJson(reader: JsonReader): AttachmentData {
    var attachmentId: Long? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails through unexpectedNull rather than the missingProperty error used
        // for an absent key.
        0 -> attachmentId = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("attachmentId", "attachment_id", reader)
        1 -> status = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("status", "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Either local still null here means its key was absent from the object.
    return AttachmentData(
        attachmentId = attachmentId ?: throw Util.missingProperty("attachmentId", "attachment_id",
            reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: AttachmentData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes attachment_id before status.
    writer.beginObject()
    writer.name("attachment_id")
    longAdapter.toJson(writer, value_.attachmentId)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
