/*
 * Converts RecipientCheckResult to and from JSON, reading valid, found, is_customer and name in
 * any order and skipping other keys. The three booleans are required, while name has a constructor
 * default. Reading records in a bit mask whether name was seen, then picks either the plain
 * constructor or the Kotlin defaults constructor found by reflection. Writing always emits all
 * four keys.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecipientCheckResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecipientCheckResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "valid",
        "found",
        "is_customer",
        "name",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "valid")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * Caches the reflected defaults constructor. Volatile makes a value stored by one thread
     * visible to others, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RecipientCheckResult>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RecipientCheckResult").append(')') }

    override fun fromJson(reader: JsonReader): RecipientCheckResult {
        var valid: Boolean? = null
        var found: Boolean? = null
        var isCustomer: Boolean? = null
        var name: String? = null
        // Starts with every bit set, meaning every defaulted parameter takes its default. Bit 3
        // stands for name, the fourth parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> valid = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valid",
                    "valid", reader)
                1 -> found = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("found",
                    "found", reader)
                2 -> isCustomer = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCustomer",
                    "is_customer", reader)
                3 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 3 records that name was supplied, even as an explicit null, so
                    // its default is not applied.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when name appears, mask0 goes from -1 to 0xfffffff7 and matches here, so the
        // constructor is called directly. When name is absent, mask0 stays -1 and the else branch
        // runs.
        if (mask0 == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RecipientCheckResult(
                valid = valid ?: throw Util.missingProperty("valid", "valid", reader),
                found = found ?: throw Util.missingProperty("found", "found", reader),
                isCustomer = isCustomer ?: throw Util.missingProperty("isCustomer", "is_customer",
                    reader),
                name = name
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RecipientCheckResult> = this.constructorRef ?:
                RecipientCheckResult::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Arguments follow the defaults constructor's shape: the four fields, then the mask
            // telling it which defaults to apply, then a null marker. Missing booleans still fail
            // before the call.
            return localConstructor.newInstance(
                valid ?: throw Util.missingProperty("valid", "valid", reader),
                found ?: throw Util.missingProperty("found", "found", reader),
                isCustomer ?: throw Util.missingProperty("isCustomer", "is_customer", reader),
                name,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RecipientCheckResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("valid")
        booleanAdapter.toJson(writer, value_.valid)
        writer.name("found")
        booleanAdapter.toJson(writer, value_.found)
        writer.name("is_customer")
        booleanAdapter.toJson(writer, value_.isCustomer)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
