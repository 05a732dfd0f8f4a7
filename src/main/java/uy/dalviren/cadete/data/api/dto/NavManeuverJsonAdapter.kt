/*
 * Converts NavManeuver objects to and from JSON objects whose keys are snake_case, such as
 * verbal_pre for verbalPre. fromJson reads the object once. It matches each key against the
 * options table and decodes the value with one of five delegate adapters, each chosen by Java
 * type. It then builds the object by a direct constructor call. If any of verbal_pre, verbal_post
 * or street_names was absent, it uses a cached reflective constructor that fills those from
 * defaults instead. toJson writes all ten keys in a fixed order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NavManeuverJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NavManeuver>() {
    /**
     * selectName returns a key's position in this list, so the when branches in fromJson depend on
     * this exact order; inserting or reordering a name shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("index", "type",
        "instruction", "verbal_pre", "verbal_post", "street_names", "begin_shape_index",
        "end_shape_index", "distance_m", "duration_s")

    /**
     * Each delegate adapter serves every property of its Java type, and the name passed is only
     * the first such property; for example, intAdapter also decodes type and both shape indices.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "index")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "instruction")

    /**
     * Results from this adapter are stored without a null check, so an explicit JSON null for
     * verbal_pre or verbal_post is accepted.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "verbalPre")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "streetNames")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        emptySet(), "distanceM")

    /**
     * Holds the reflective constructor after its first lookup; if two threads race, the lookup
     * only runs twice, since both store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<NavManeuver>? = null

    /**
     * Returns a fixed label naming NavManeuver; 33 is only the builder's initial capacity.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("NavManeuver").append(')') }

    override fun fromJson(reader: JsonReader): NavManeuver {
        var index: Int? = null
        var type: Int? = null
        var instruction: String? = null
        var verbalPre: String? = null
        var verbalPost: String? = null
        var streetNames: List<String>? = null
        var beginShapeIndex: Int? = null
        var endShapeIndex: Int? = null
        var distanceM: Double? = null
        var durationS: Double? = null
        // Bits 3, 4 and 5 track verbalPre, verbalPost and streetNames, the constructor parameters
        // at those positions, and a set bit means the key was not seen; starting at -1 marks all
        // of them as absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is decoded each time, and the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-null property throws here, at the value, rather than
                    // later as a missing property.
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index",
                            "index", reader)
                }
                1 -> {
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                            reader)
                }
                2 -> {
                    instruction = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("instruction", "instruction", reader)
                }
                3 -> {
                    verbalPre = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null is
                    // stored as null rather than left to the constructor's default.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    verbalPost = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    streetNames = listOfStringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("streetNames", "street_names", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    beginShapeIndex = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("beginShapeIndex", "begin_shape_index",
                                    reader)
                }
                7 -> {
                    endShapeIndex = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("endShapeIndex", "end_shape_index", reader)
                }
                8 -> {
                    distanceM = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("distanceM", "distance_m", reader)
                }
                9 -> {
                    durationS = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("durationS", "duration_s", reader)
                }
            }
        }
        reader.endObject()
        // 0xffffffc7 is -1 with bits 3, 4 and 5 cleared, meaning all three keys were seen. If only
        // street_names is missing, mask0 ends as 0xffffffe7 with bit 5 still set, so the
        // reflective branch runs. On the direct path streetNames cannot be null, because case 5
        // either stored a list or threw.
        if (mask0 == 0xffffffc7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return NavManeuver(
                    index = index ?: throw Util.missingProperty("index", "index", reader),
                    type = type ?: throw Util.missingProperty("type", "type", reader),
                    instruction = instruction ?: throw Util.missingProperty("instruction",
                            "instruction", reader),
                    verbalPre = verbalPre,
                    verbalPost = verbalPost,
                    streetNames = streetNames as List<String>,
                    beginShapeIndex = beginShapeIndex ?: throw
               Util.missingProperty("beginShapeIndex", "begin_shape_index", reader),
                    endShapeIndex = endShapeIndex ?: throw
               Util.missingProperty("endShapeIndex", "end_shape_index", reader),
                    distanceM = distanceM ?: throw Util.missingProperty("distanceM", "distance_m",
                            reader),
                    durationS = durationS ?: throw Util.missingProperty("durationS", "duration_s",
                            reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (invoked if any default value is missing)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<NavManeuver> = this.constructorRef ?:
                NavManeuver::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The mask tells the constructor which parameters to replace with their defaults, and
            // the trailing null fills the marker slot. Required fields still throw before the call
            // if they are missing.
            return localConstructor.newInstance(
                index ?: throw Util.missingProperty("index", "index", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                instruction ?: throw Util.missingProperty("instruction",
                        "instruction", reader),
                verbalPre, verbalPost, streetNames, beginShapeIndex ?: throw
                Util.missingProperty("beginShapeIndex", "begin_shape_index", reader),
                endShapeIndex ?: throw Util.missingProperty("endShapeIndex", "end_shape_index",
                        reader),
                distanceM ?: throw Util.missingProperty("distanceM", "distance_m", reader),
                durationS ?: throw Util.missingProperty("durationS", "duration_s",
                        reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: NavManeuver?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including verbal_pre and verbal_post when they are null; whether a
        // null pair actually appears depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("instruction")
        stringAdapter.toJson(writer, value_.instruction)
        writer.name("verbal_pre")
        nullableStringAdapter.toJson(writer, value_.verbalPre)
        writer.name("verbal_post")
        nullableStringAdapter.toJson(writer, value_.verbalPost)
        writer.name("street_names")
        listOfStringAdapter.toJson(writer, value_.streetNames)
        writer.name("begin_shape_index")
        intAdapter.toJson(writer, value_.beginShapeIndex)
        writer.name("end_shape_index")
        intAdapter.toJson(writer, value_.endShapeIndex)
        writer.name("distance_m")
        doubleAdapter.toJson(writer, value_.distanceM)
        writer.name("duration_s")
        doubleAdapter.toJson(writer, value_.durationS)
        writer.endObject()
    }
}
