/*
 * Maps the response envelope object, with the keys ok, data and error, to and from RouteEnvelope,
 * passing each value to an adapter that it gets from Moshi. ok is required: a missing key raises
 * missingProperty once the object has been read, and an explicit null raises unexpectedNull at
 * once. For data and error, a null value and an absent key give the same result, and keys not in
 * the options list are skipped.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RouteEnvelopeJsonAdapter(moshi: Moshi) : JsonAdapter<RouteEnvelope>() {
    /**
     * selectName returns the indexes 0, 1 and 2 in the order these keys are listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    private val nullableRouteDataAdapter: JsonAdapter<RouteData?> =
        moshi.adapter(RouteData::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
        moshi.adapter(ApiError::class.java, emptySet(), "error")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RouteEnvelope").append(')') }

    override fun fromJson(reader: JsonReader): RouteEnvelope {
        // ok is boxed so that null can mean the key was never read; no default mask is kept
        // because all three constructor parameters are passed directly.
        var ok: Boolean? = null
        var data: RouteData? = null
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ok = this.booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> data = this.nullableRouteDataAdapter.fromJson(reader)
                2 -> error = this.nullableApiErrorAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // data and error may both end up null, and nothing here checks them against the value of
        // ok.
        return RouteEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            data = data,
            error = error,
        )
    }

    /**
     * Writes all three keys in a fixed order; a null envelope throws, so a caller that needs null
     * output wraps this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RouteEnvelope?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        this.booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        this.nullableRouteDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        this.nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
