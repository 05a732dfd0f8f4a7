/*
 * Reads and writes the response wrapper around a route. It holds a required boolean ok, an
 * optional data route and an optional ApiError, each handled by an adapter that Moshi resolves
 * once when this adapter is built.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NavigationRouteEnvelopeJsonAdapter(moshi: Moshi) :
        JsonAdapter<NavigationRouteEnvelope>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "ok")

    private val nullableNavigationRouteDataAdapter: JsonAdapter<NavigationRouteData?> =
            moshi.adapter(NavigationRouteData::class.java, emptySet(), "data")

    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
            moshi.adapter(ApiError::class.java, emptySet(), "error")

    /**
     * 45 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 23 for
     * "NavigationRouteEnvelope" and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("NavigationRouteEnvelope").append(')') }

    override fun fromJson(reader: JsonReader): NavigationRouteEnvelope {
        var ok: Boolean? = null
        var data: NavigationRouteData? = null
        var error: ApiError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Only ok has to be present and non-null.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok",
                        "ok", reader)
                // data and error are taken as they come, whether null or absent, and nothing
                // checks them against ok. For example, {"ok": true, "extra": 1} decodes to
                // ok=true, with data and error null and "extra" skipped.
                1 -> data = nullableNavigationRouteDataAdapter.fromJson(reader)
                2 -> error = nullableApiErrorAdapter.fromJson(reader)
                else -> {}
            }
        }
        reader.endObject()
        return NavigationRouteEnvelope(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            data = data,
            error = error,
        )
    }

    override fun toJson(writer: JsonWriter, value_: NavigationRouteEnvelope?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        // The route and error values are passed to their nullable adapters as they are, null
        // included.
        nullableNavigationRouteDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableApiErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
