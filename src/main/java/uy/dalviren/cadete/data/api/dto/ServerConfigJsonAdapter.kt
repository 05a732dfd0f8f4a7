/*
 * Converts ServerConfig to and from a JSON object with Moshi. fromJson collects each known key
 * into a local variable, throws on a JSON null for a non-null field and skips unknown keys. Once
 * the object is closed, it checks that the six required keys were seen. A bit mask of the three
 * defaulted keys then chooses between the plain constructor and Kotlin's defaults constructor,
 * which is found by reflection and cached in constructorRef. toJson writes all ten keys in
 * declaration order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ServerConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ServerConfig>() {
    /**
     * Key order fixes the indices selectName returns and the when branches in fromJson match.
     * Reordering or inserting a key means renumbering those branches and, for defaulted keys,
     * their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("require_photo",
        "require_signature", "gps_interval_s", "gps_interval_transit_s", "min_app_version",
        "latest_app_version", "apk_url", "poll_interval_s", "navigation_enabled",
        "tile_url_template")

    /**
     * Shared by the three boolean fields; a JSON null comes back as null, which fromJson turns
     * into an error.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "requirePhoto")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "gpsIntervalS")

    /**
     * Shared by apk_url and tile_url_template; a JSON null is accepted and kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "apkUrl")

    /**
     * Filled on the first input that omits a defaulted key; volatile so other threads see the
     * stored reference, and a concurrent first lookup only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<ServerConfig>? = null

    /**
     * 34 is the exact length of GeneratedJsonAdapter(ServerConfig), so the builder never grows.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ServerConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerConfig {
        // Null marks a required key not yet seen; a key appearing twice keeps its last value.
        var requirePhoto: Boolean? = null
        var requireSignature: Boolean? = null
        var gpsIntervalS: Int? = null
        var gpsIntervalTransitS: Int? = null
        var minAppVersion: Int? = null
        var latestAppVersion: Int? = null
        var apkUrl: String? = null
        // These placeholders reach the constructor only when their key is absent, and then the
        // still-set mask bit makes the defaults constructor use 60 and true instead.
        var pollIntervalS: Int = 0
        var navigationEnabled: Boolean = false
        var tileUrlTemplate: String? = null
        // Bit n stands for constructor parameter n, and a set bit means use that parameter's
        // default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null here throws a JsonDataException naming both the property
                    // and the JSON key.
                    requirePhoto = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requirePhoto", "require_photo", reader)
                }
                1 -> {
                    requireSignature = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requireSignature", "require_signature", reader)
                }
                2 -> {
                    gpsIntervalS = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gpsIntervalS", "gps_interval_s", reader)
                }
                3 -> {
                    gpsIntervalTransitS = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gpsIntervalTransitS", "gps_interval_transit_s", reader)
                }
                4 -> {
                    minAppVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minAppVersion", "min_app_version", reader)
                }
                5 -> {
                    latestAppVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latestAppVersion", "latest_app_version", reader)
                }
                6 -> {
                    // apk_url has no default, so no mask bit is cleared and an absent key simply
                    // leaves it null.
                    apkUrl = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    pollIntervalS = intAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("pollIntervalS", "poll_interval_s", reader)
                    // 0x80 is bit 7, the position of pollIntervalS; clearing it records that the
                    // JSON supplied the value.
                    mask = mask and 0x00000080.inv()
                }
                8 -> {
                    navigationEnabled = booleanAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("navigationEnabled", "navigation_enabled", reader)
                    mask = mask and 0x00000100.inv()
                }
                9 -> {
                    tileUrlTemplate = nullableStringAdapter.fromJson(reader)
                    // Cleared even for an explicit null, which is passed through and equals the
                    // default anyway.
                    mask = mask and 0x00000200.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 7, 8 and 9 cleared is 0xFFFFFC7F, so this branch runs only when all three
        // defaulted keys were present. Without poll_interval_s the mask is 0xFFFFFCFF, bit 7 stays
        // set and the else branch yields 60.
        if (mask == 0xFFFFFC7F.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return ServerConfig(
                requirePhoto = requirePhoto ?: throw Util.missingProperty("requirePhoto", "require_photo", reader),
                requireSignature = requireSignature ?: throw Util.missingProperty("requireSignature", "require_signature", reader),
                gpsIntervalS = gpsIntervalS ?: throw Util.missingProperty("gpsIntervalS", "gps_interval_s", reader),
                gpsIntervalTransitS = gpsIntervalTransitS ?: throw Util.missingProperty("gpsIntervalTransitS", "gps_interval_transit_s", reader),
                minAppVersion = minAppVersion ?: throw Util.missingProperty("minAppVersion", "min_app_version", reader),
                latestAppVersion = latestAppVersion ?: throw Util.missingProperty("latestAppVersion", "latest_app_version", reader),
                apkUrl = apkUrl,
                pollIntervalS = pollIntervalS,
                navigationEnabled = navigationEnabled,
                tileUrlTemplate = tileUrlTemplate,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (once reflection is necessary)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ServerConfig> = this.constructorRef ?:
                ServerConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments must follow the parameter types above: ten properties, the mask, then the
            // null marker. Bits 0 to 6 stay set, but those parameters have no default, so they are
            // ignored.
            return localConstructor.newInstance(
                requirePhoto ?: throw Util.missingProperty("requirePhoto", "require_photo", reader),
                requireSignature ?: throw Util.missingProperty("requireSignature", "require_signature", reader),
                gpsIntervalS ?: throw Util.missingProperty("gpsIntervalS", "gps_interval_s", reader),
                gpsIntervalTransitS ?: throw Util.missingProperty("gpsIntervalTransitS", "gps_interval_transit_s", reader),
                minAppVersion ?: throw Util.missingProperty("minAppVersion", "min_app_version", reader),
                latestAppVersion ?: throw Util.missingProperty("latestAppVersion", "latest_app_version", reader),
                apkUrl,
                pollIntervalS,
                navigationEnabled,
                tileUrlTemplate,
                mask,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ServerConfig?) {
        // Callers needing null handling must wrap the adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, in options order. Null strings go to the writer,
        // whose serializeNulls setting decides whether they appear.
        writer.beginObject()
        writer.name("require_photo")
        booleanAdapter.toJson(writer, value_.requirePhoto)
        writer.name("require_signature")
        booleanAdapter.toJson(writer, value_.requireSignature)
        writer.name("gps_interval_s")
        intAdapter.toJson(writer, value_.gpsIntervalS)
        writer.name("gps_interval_transit_s")
        intAdapter.toJson(writer, value_.gpsIntervalTransitS)
        writer.name("min_app_version")
        intAdapter.toJson(writer, value_.minAppVersion)
        writer.name("latest_app_version")
        intAdapter.toJson(writer, value_.latestAppVersion)
        writer.name("apk_url")
        nullableStringAdapter.toJson(writer, value_.apkUrl)
        writer.name("poll_interval_s")
        intAdapter.toJson(writer, value_.pollIntervalS)
        writer.name("navigation_enabled")
        booleanAdapter.toJson(writer, value_.navigationEnabled)
        writer.name("tile_url_template")
        nullableStringAdapter.toJson(writer, value_.tileUrlTemplate)
        writer.endObject()
    }
}
