/*
 * Converts between JSON objects and ApplicantLogoutEnvelope with Moshi. fromJson reads "ok" and
 * "error" in any order, skips other keys, and calls the constructor directly, since neither
 * property has a default value. ok must be present and non-null, while error may be absent or
 * null. Nested error objects are read and written through the ApiError adapter that Moshi
 * supplies.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName", "unused", "DEPRECATION", "ktlint")
class ApplicantLogoutEnvelopeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApplicantLogoutEnvelope>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "ok")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> = moshi.adapter(ApiError::class.java, emptySet(), "error")

    override fun toString(): String =
        buildString(45) {
            append("GeneratedJsonAdapter(").append("ApplicantLogoutEnvelope").append(')')
        }

    override fun fromJson(reader: JsonReader): ApplicantLogoutEnvelope {
        var ok: Boolean? = null
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit "ok": null fails here, while a missing "ok" key fails later, at
                    // construction.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                }
                1 -> {
                    error = nullableApiErrorAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the "error" key is absent, error stays null, the same result as a JSON null.
        return ApplicantLogoutEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            error = error,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ApplicantLogoutEnvelope?,
    ) {
        // Writing a null envelope needs this adapter wrapped with nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        // The "error" key is written even when there is no error object.
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
