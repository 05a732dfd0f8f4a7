/*
 * Converts between JSON objects and ApiError with Moshi. fromJson reads keys in any order,
 * requires code and message to be present and non-null, and picks one of two ways to build the
 * object depending on whether "errors" appeared at all. toJson always writes all three keys in a
 * fixed order. Delegate adapters come from the Moshi passed in, and the reflective constructor is
 * looked up once and then cached.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName", "unused", "DEPRECATION", "ktlint")
class ApiErrorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ApiError>() {
    /**
     * The position of each name here (0 code, 1 message, 2 errors) is what selectName returns and
     * what the branches in fromJson match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "errors")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "errors")

    /**
     * Filled on the first object without "errors"; Volatile makes the cached value visible across
     * threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ApiError>? = null

    override fun toString(): String =
        buildString(30) {
            append("GeneratedJsonAdapter(").append("ApiError").append(')')
        }

    override fun fromJson(reader: JsonReader): ApiError {
        var code: String? = null
        var message: String? = null
        var errors: Map<String, String>? = null
        // -1 has every bit set, and a set bit tells the defaults constructor to use that
        // parameter's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                }
                2 -> {
                    errors = nullableMapOfStringStringAdapter.fromJson(reader)
                    // Clearing bit 2 (value 4) marks errors as supplied, even when its JSON value
                    // is null: -1 and -5 gives -5.
                    mask0 = mask0 and -5
                }
                -1 -> {
                    // Unknown keys are skipped, so extra fields in the response do not make
                    // parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -5 means "errors" was present, so the plain constructor can take the value as
        // read.
        if (mask0 == -5) {
            return ApiError(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                errors = errors,
            )
        }
        // Sin "errors" en el JSON: constructor sintético para aplicar el valor por defecto.
        val localConstructor = this.constructorRef
            ?: ApiError::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
                .also { this.constructorRef = it }
        // The mask and a null marker go last; with the mask still -1, errors takes its default of
        // null.
        return localConstructor
            .newInstance(
                code ?: throw Util.missingProperty("code", "code", reader),
                message ?: throw Util.missingProperty("message", "message", reader),
                errors,
                mask0,
                null,
            )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ApiError?,
    ) {
        // Writing a null value needs this adapter wrapped with nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("errors")
        // The "errors" key is written even when the map is null; the delegate adapter decides what
        // appears.
        nullableMapOfStringStringAdapter.toJson(writer, value_.errors)
        writer.endObject()
    }
}
