/*
 * Converts OutgoingEvent objects to and from JSON objects with snake_case keys such as client_uuid
 * and courier_price. fromJson reads the object key by key and hands each value to one of five
 * per-type adapters. It also records in a bitmask which optional keys appeared, and that mask
 * decides whether the plain constructor or a reflected defaults-aware constructor builds the
 * result. toJson writes the same keys in the same order as the options table. The reflected
 * constructor is stored in a volatile field after its first lookup and reused from then on.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields below are initialised, to obtain the delegate
 * adapters; it is not kept.
 */
class OutgoingEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OutgoingEvent>() {
    /**
     * Each name's position here is the index selectName returns, so the when cases in fromJson
     * depend on this order. Indices 0 to 2 are the required strings, and 3 to 21 are the optional
     * fields, whose presence bits in the mask are also 3 to 21.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("client_uuid",
            "type", "occurred_at", "lat", "lng", "accuracy_m", "note", "reason_code", "signer_name",
            "cod_collected", "recipient_name", "recipient_document", "recipient_document_type", "recipient_document_capture", "geo_age_s", "app_version", "geo_mock", "geo_signals", "new_scheduled_date", "slot", "freight_paid", "courier_price")

    /**
     * One non-null String adapter is shared by the three required fields; the elvis throws in
     * fromJson turn a null result for any of them into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "clientUuid")

    /**
     * The boxed Double type lets this adapter accept JSON null; it is shared by every optional
     * decimal field, not only lat.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "note")

    /**
     * Shared by both optional integer fields, geoAgeS and appVersion.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "geoAgeS")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "geoMock")

    /**
     * Holds the reflected defaults constructor once it has been found. Because the field is
     * volatile, a value written by one thread is seen by others, but concurrent first calls may
     * each perform the lookup before one of them stores it.
     */
    @Volatile
    private var constructorRef: Constructor<OutgoingEvent>? = null

    /**
     * The number passed to buildString only sets the builder's starting capacity.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("OutgoingEvent").append(')')
    }

    /**
     * Reads one JSON object into an OutgoingEvent. A required key that is present with a null
     * value fails at once with unexpectedNull, while a required key that never appears fails after
     * endObject with missingProperty. An optional key sent as explicit null still counts as
     * present, so that property becomes null instead of taking the class's default.
     */
    override fun fromJson(reader: JsonReader): OutgoingEvent {
        var clientUuid: String? = null
        var type: String? = null
        var occurredAt: String? = null
        var lat: Double? = null
        var lng: Double? = null
        var accuracyM: Double? = null
        var note: String? = null
        var reasonCode: String? = null
        var signerName: String? = null
        var codCollected: Double? = null
        var recipientName: String? = null
        var recipientDocument: String? = null
        var recipientDocumentType: String? = null
        var recipientDocumentCapture: String? = null
        var geoAgeS: Int? = null
        var appVersion: Int? = null
        var geoMock: Boolean? = null
        var geoSignals: String? = null
        var newScheduledDate: String? = null
        var slot: String? = null
        var freightPaid: Double? = null
        var courierPrice: Double? = null
        // Starts with all 32 bits set, and each optional key that is seen clears its own bit. A
        // bit still set among bits 3 to 21 therefore means that key was absent; bits 0 to 2 and 22
        // to 31 are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the current key against options and returns its index, or -1 when
            // the name is not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped together with its value, so extra fields in the
                    // input do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    clientUuid = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("clientUuid", "client_uuid", reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                }
                2 -> {
                    occurredAt = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("occurredAt", "occurred_at", reader)
                }
                3 -> {
                    // lat
                    lat = nullableDoubleAdapter.fromJson(reader)
                    // Clearing bit 3 (0x8) marks lat as supplied. The following cases clear bits 4
                    // through 21 the same way, one bit per options index.
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    // lng
                    lng = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    // accuracyM
                    accuracyM = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    // note
                    note = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    // reasonCode
                    reasonCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    // signerName
                    signerName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    // codCollected
                    codCollected = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    recipientName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    recipientDocument = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    recipientDocumentType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    recipientDocumentCapture = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    // geoAgeS
                    geoAgeS = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    // appVersion
                    appVersion = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                16 -> {
                    // geoMock
                    geoMock = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                17 -> {
                    // geoSignals
                    geoSignals = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                18 -> {
                    newScheduledDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                19 -> {
                    slot = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
                20 -> {
                    // freight_paid and courier_price are read as nullable Double like the other
                    // optional decimals, and they clear bits 20 and 21.
                    freightPaid = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00100000.inv()
                }
                21 -> {
                    courierPrice = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00200000.inv()
                }
            }
        }
        reader.endObject()
        // 0xffc00007 is the mask with exactly bits 3 to 21 cleared, which means all 19 optional
        // keys were present, so the plain constructor can take every value directly. For example,
        // if only lat is missing, bit 3 stays set, mask0 is 0xffc0000f, and the reflective branch
        // runs instead.
        if (mask0 == 0xffc00007.toInt()) {
            return OutgoingEvent(
                clientUuid = clientUuid ?: throw
                        Util.missingProperty("clientUuid", "client_uuid", reader),
                type = type ?: throw
                        Util.missingProperty("type", "type", reader),
                occurredAt = occurredAt ?: throw
                        Util.missingProperty("occurredAt", "occurred_at", reader),
                lat = lat,
                lng = lng,
                accuracyM = accuracyM,
                note = note,
                reasonCode = reasonCode,
                signerName = signerName,
                codCollected = codCollected,
                recipientName = recipientName,
                recipientDocument = recipientDocument,
                recipientDocumentType = recipientDocumentType,
                recipientDocumentCapture = recipientDocumentCapture,
                geoAgeS = geoAgeS,
                appVersion = appVersion,
                geoMock = geoMock,
                geoSignals = geoSignals,
                newScheduledDate = newScheduledDate,
                slot = slot,
                freightPaid = freightPaid,
                courierPrice = courierPrice
            )
        } else {
            // The looked-up signature lists the 22 property types in the same order as the
            // newInstance arguments below, followed by an Int for the mask and the marker type.
            // Kotlin's defaults constructor uses a parameter's declared default wherever its mask
            // bit is set. If these types or their order do not match OutgoingEvent's constructor,
            // getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<OutgoingEvent> = constructorRef ?:
                    OutgoingEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                            String::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
                            Double::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                            Double::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
                            Int::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, String::class.java,
                            String::class.java, Double::class.javaObjectType, Double::class.javaObjectType, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stores the constructor so that later objects with missing optional keys skip the
                // reflective lookup.
                this.constructorRef = it
            }
            // Passes mask0 so that absent optional keys take whatever defaults OutgoingEvent
            // declares. The trailing null fills the marker parameter, which only sets this
            // constructor's signature apart.
            return localConstructor.newInstance(
                clientUuid ?: throw Util.missingProperty("clientUuid", "client_uuid", reader),
                        type ?: throw Util.missingProperty("type", "type", reader),
                        occurredAt ?: throw Util.missingProperty("occurredAt", "occurred_at", reader), lat,
                        lng, accuracyM, note, reasonCode, signerName, codCollected,
                recipientName, recipientDocument, recipientDocumentType, recipientDocumentCapture, geoAgeS, appVersion, geoMock, geoSignals,
                newScheduledDate, slot, freightPaid, courierPrice,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all 22 keys in options order. Whether keys holding null actually appear in the output
     * depends on the writer's serializeNulls setting. A null value throws here, so callers that
     * may pass null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: OutgoingEvent?) {
        if (value == null) { throw
                NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("client_uuid")
        stringAdapter.toJson(writer, value.clientUuid)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("occurred_at")
        stringAdapter.toJson(writer, value.occurredAt)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value.lat)
        writer.name("lng")
        nullableDoubleAdapter.toJson(writer, value.lng)
        writer.name("accuracy_m")
        nullableDoubleAdapter.toJson(writer, value.accuracyM)
        writer.name("note")
        nullableStringAdapter.toJson(writer, value.note)
        writer.name("reason_code")
        nullableStringAdapter.toJson(writer, value.reasonCode)
        writer.name("signer_name")
        nullableStringAdapter.toJson(writer, value.signerName)
        writer.name("cod_collected")
        nullableDoubleAdapter.toJson(writer, value.codCollected)
        writer.name("recipient_name")
        nullableStringAdapter.toJson(writer, value.recipientName)
        writer.name("recipient_document")
        nullableStringAdapter.toJson(writer, value.recipientDocument)
        writer.name("recipient_document_type")
        nullableStringAdapter.toJson(writer, value.recipientDocumentType)
        writer.name("recipient_document_capture")
        nullableStringAdapter.toJson(writer, value.recipientDocumentCapture)
        writer.name("geo_age_s")
        nullableIntAdapter.toJson(writer, value.geoAgeS)
        writer.name("app_version")
        nullableIntAdapter.toJson(writer, value.appVersion)
        writer.name("geo_mock")
        nullableBooleanAdapter.toJson(writer, value.geoMock)
        writer.name("geo_signals")
        nullableStringAdapter.toJson(writer, value.geoSignals)
        writer.name("new_scheduled_date")
        nullableStringAdapter.toJson(writer, value.newScheduledDate)
        writer.name("slot")
        nullableStringAdapter.toJson(writer, value.slot)
        writer.name("freight_paid")
        nullableDoubleAdapter.toJson(writer, value.freightPaid)
        writer.name("courier_price")
        nullableDoubleAdapter.toJson(writer, value.courierPrice)
        writer.endObject()
    }
}
