/*
 * Converts Shipment objects to and from JSON objects with snake_case keys using Moshi. The
 * constructor asks the Moshi instance for one delegate adapter per distinct property type and
 * qualifier. fromJson matches each key by its position in options, hands the value to the
 * delegate, and clears a bit in mask0 or mask1 for every property that has a declared default.
 * Once every defaulted property has been seen, it calls the Shipment constructor directly;
 * otherwise it calls Kotlin's synthetic defaults constructor, found by reflection and cached.
 * toJson writes every property back under the same keys, in the same order.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import uy.dalviren.cadete.util.FalseAsNull

/**
 * All delegate adapters are resolved once, when this object is built. The Moshi instance passed in
 * must already be able to supply adapters for Stop, List<ShipmentEvent> and the
 * FalseAsNull-qualified String.
 */
class ShipmentJsonAdapter(moshi: Moshi) : JsonAdapter<Shipment>() {

	/**
	 * The index of each key is the contract with the when branches in fromJson and with the
	 * constructor's parameter order. Index i maps to bit i of mask0 for i < 32, and to bit i - 32
	 * of mask1 otherwise. For example, "late_risk" is index 10, so its branch clears 0x400 using
	 * 0xfffffbff. Inserting a key shifts every later index, branch and mask.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "kind", "state", "write_date", "scheduled_date", "deadline", "deadline_ts", "deadline_label", "scheduled_label", "late_risk", "carrier", "modality", "agency", "dispatch_agency", "needs_guide_photo", "dispatch_pay_freight", "package_count", "weight", "load_label", "cod_amount", "currency", "instructions", "requires_photo", "requires_signature", "requires_document", "tracking_url", "pickup", "dropoff", "label_url", "events", "route_sequence", "courier_pay", "courier_pay_estimate", "courier_pay_currency", "reschedule_count", "reschedule_reason", "reschedule_slot", "has_custody", "pod_geo_status", "recipient_name", "sale_name")

	/**
	 * Each delegate is shared by every property of its type, and the last argument only names a
	 * property for Moshi's error messages. This adapter is used for the primitive, non-null id.
	 */
	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, kotlin.collections.emptySet(), "id")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "name")

	/**
	 * Requested with the FalseAsNull qualifier, so Moshi supplies whichever adapter is registered
	 * for that annotation. It handles write_date, scheduled_date and deadline, both when reading
	 * and when writing.
	 */
	private val nullableStringAtFalseAsNullAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.setOf(FalseAsNull()), "writeDate")

	/**
	 * javaObjectType requests the boxed type, so this adapter serves a nullable property. The
	 * primitive-typed adapters above back non-null properties, and fromJson turns any null they
	 * yield into unexpectedNull.
	 */
	private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, kotlin.collections.emptySet(), "deadlineTs")

	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "deadlineLabel")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, kotlin.collections.emptySet(), "lateRisk")

	private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "packageCount")

	private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, kotlin.collections.emptySet(), "weight")

	private val stopAdapter: JsonAdapter<Stop> = moshi.adapter(Stop::class.java, kotlin.collections.emptySet(), "pickup")

	/**
	 * Built as a parameterized List<ShipmentEvent> type so Moshi resolves the element adapter for
	 * events.
	 */
	private val nullableListOfShipmentEventAdapter: JsonAdapter<List<ShipmentEvent>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ShipmentEvent::class.java), kotlin.collections.emptySet(), "events")

	/**
	 * Used only for the non-null Int properties route_sequence and reschedule_count.
	 */
	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, kotlin.collections.emptySet(), "routeSequence")

	@Volatile
	private var constructorRef: Constructor<Shipment>? = null

	override fun toString(): String = "GeneratedJsonAdapter(Shipment)"

	/**
	 * Duplicate keys overwrite the earlier value. Explicit null for a non-null property fails
	 * inside the loop with unexpectedNull. A missing required key fails only after endObject, with
	 * missingProperty.
	 */
	override fun fromJson(reader: JsonReader): Shipment {
		var id: Long? = null
		var name: String? = null
		var kind: String? = null
		var state: String? = null
		var writeDate: String? = null
		var scheduledDate: String? = null
		var deadline: String? = null
		var deadlineTs: Long? = null
		var deadlineLabel: String? = null
		var scheduledLabel: String? = null
		// Defaulted primitives start at false or 0 instead of null. The reflective path passes
		// them to primitive parameters, and Constructor.newInstance rejects null for a primitive
		// parameter. Their set mask bit makes Kotlin ignore this placeholder.
		var lateRisk: Boolean? = false
		var carrier: String? = null
		var modality: String? = null
		var agency: String? = null
		var dispatchAgency: String? = null
		var needsGuidePhoto: Boolean? = false
		var dispatchPayFreight: Boolean? = false
		var packageCount: Int? = null
		var weight: Double? = null
		var loadLabel: String? = null
		var codAmount: Double? = null
		var currency: String? = null
		var instructions: String? = null
		var requiresPhoto: Boolean? = false
		var requiresSignature: Boolean? = false
		var requiresDocument: Boolean? = false
		var trackingUrl: String? = null
		var pickup: Stop? = null
		var dropoff: Stop? = null
		var labelUrl: String? = null
		var events: List<ShipmentEvent>? = null
		var routeSequence: Int? = 0
		var courierPay: Double? = null
		var courierPayEstimate: Double? = null
		var courierPayCurrency: String? = null
		var rescheduleCount: Int? = 0
		var rescheduleReason: String? = null
		var rescheduleSlot: String? = null
		var hasCustody: Boolean? = false
		var podGeoStatus: String? = null
		var recipientName: String? = null
		var saleName: String? = null
		// A cleared bit marks a parameter with a default value that was present in the JSON.
		var mask0 = -1
		// Covers constructor parameters 32–41 in bits 0–9. Bits 10–31 are never cleared, which is
		// why the expected value on the direct path is 0xfffffc00.
		var mask1 = -1
		// Fails if the next token is not an object.
		reader.beginObject()
		while (reader.hasNext()) {
			// selectName returns the index of the key in options, or -1 when the key is not
			// listed.
			when (reader.selectName(this.options)) {
				// id is required and has no default, so it clears no mask bit. Absence is detected
				// when the constructor arguments are built.
				0 -> id = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
				1 -> name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
				2 -> kind = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind", reader)
				3 -> state = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
				// writeDate is nullable but has no declared default, so it clears no bit. If
				// absent, it is passed as null.
				4 -> writeDate = this.nullableStringAtFalseAsNullAdapter.fromJson(reader)
				5 -> scheduledDate = this.nullableStringAtFalseAsNullAdapter.fromJson(reader)
				6 -> {
					deadline = this.nullableStringAtFalseAsNullAdapter.fromJson(reader)
					// deadline is index 6, so this clears bit 6 (0x40). The complement 0xffffffbf
					// needs toInt() because it exceeds Int.MAX_VALUE as a literal.
					mask0 = mask0 and 0xffffffbf.toInt()
				}
				7 -> {
					deadlineTs = this.nullableLongAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffff7f.toInt()
				}
				8 -> {
					deadlineLabel = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffeff.toInt()
				}
				9 -> {
					scheduledLabel = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffdff.toInt()
				}
				10 -> {
					// Although lateRisk has a default, an explicit JSON null is rejected rather
					// than falling back to that default.
					lateRisk = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lateRisk", "late_risk", reader)
					mask0 = mask0 and 0xfffffbff.toInt()
				}
				// carrier has no default, unlike its neighbours, so bit 11 stays set. The expected
				// mask0 accounts for this.
				11 -> carrier = this.nullableStringAdapter.fromJson(reader)
				12 -> {
					modality = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffefff.toInt()
				}
				13 -> {
					agency = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffdfff.toInt()
				}
				14 -> {
					dispatchAgency = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xffffbfff.toInt()
				}
				15 -> {
					needsGuidePhoto = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("needsGuidePhoto", "needs_guide_photo", reader)
					mask0 = mask0 and 0xffff7fff.toInt()
				}
				16 -> {
					dispatchPayFreight = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dispatchPayFreight", "dispatch_pay_freight", reader)
					mask0 = mask0 and 0xfffeffff.toInt()
				}
				17 -> packageCount = this.nullableIntAdapter.fromJson(reader)
				18 -> weight = this.nullableDoubleAdapter.fromJson(reader)
				19 -> {
					loadLabel = this.nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0xfff7ffff.toInt()
				}
				20 -> codAmount = this.nullableDoubleAdapter.fromJson(reader)
				21 -> currency = this.nullableStringAdapter.fromJson(reader)
				22 -> instructions = this.nullableStringAdapter.fromJson(reader)
				23 -> {
					requiresPhoto = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiresPhoto", "requires_photo", reader)
					mask0 = mask0 and 0xff7fffff.toInt()
				}
				24 -> {
					requiresSignature = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiresSignature", "requires_signature", reader)
					mask0 = mask0 and 0xfeffffff.toInt()
				}
				25 -> {
					requiresDocument = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiresDocument", "requires_document", reader)
					mask0 = mask0 and 0xfdffffff.toInt()
				}
				26 -> trackingUrl = this.nullableStringAdapter.fromJson(reader)
				27 -> pickup = this.stopAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pickup", "pickup", reader)
				28 -> dropoff = this.stopAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dropoff", "dropoff", reader)
				29 -> labelUrl = this.nullableStringAdapter.fromJson(reader)
				30 -> {
					events = this.nullableListOfShipmentEventAdapter.fromJson(reader)
					mask0 = mask0 and 0xbfffffff.toInt()
				}
				31 -> {
					routeSequence = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("routeSequence", "route_sequence", reader)
					// Index 31 is the sign bit. 0x7fffffff already fits in Int, so no toInt() is
					// needed.
					mask0 = mask0 and 0x7fffffff
				}
				32 -> {
					courierPay = this.nullableDoubleAdapter.fromJson(reader)
					// Index 32 is the first property tracked in mask1, at bit 0.
					mask1 = mask1 and 0xfffffffe.toInt()
				}
				33 -> {
					courierPayEstimate = this.nullableDoubleAdapter.fromJson(reader)
					mask1 = mask1 and 0xfffffffd.toInt()
				}
				34 -> {
					courierPayCurrency = this.nullableStringAdapter.fromJson(reader)
					mask1 = mask1 and 0xfffffffb.toInt()
				}
				35 -> {
					rescheduleCount = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rescheduleCount", "reschedule_count", reader)
					mask1 = mask1 and 0xfffffff7.toInt()
				}
				36 -> {
					rescheduleReason = this.nullableStringAdapter.fromJson(reader)
					mask1 = mask1 and 0xffffffef.toInt()
				}
				37 -> {
					rescheduleSlot = this.nullableStringAdapter.fromJson(reader)
					mask1 = mask1 and 0xffffffdf.toInt()
				}
				38 -> {
					hasCustody = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasCustody", "has_custody", reader)
					mask1 = mask1 and 0xffffffbf.toInt()
				}
				39 -> {
					podGeoStatus = this.nullableStringAdapter.fromJson(reader)
					mask1 = mask1 and 0xffffff7f.toInt()
				}
				40 -> {
					recipientName = this.nullableStringAdapter.fromJson(reader)
					mask1 = mask1 and 0xfffffeff.toInt()
				}
				41 -> {
					saleName = this.nullableStringAdapter.fromJson(reader)
					mask1 = mask1 and 0xfffffdff.toInt()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					// When a key does not match, selectName leaves it unconsumed, so the name must
					// be skipped before its value.
					reader.skipValue()
				}
			}
		}
		// Consumes the closing brace. The object must be fully read before missingProperty checks
		// run.
		reader.endObject()
		// Every defaulted parameter was present, so the primary constructor can be called directly.
		if (mask0 == 0x3c76083f && mask1 == 0xfffffc00.toInt()) {
			// Clearing every defaulted bit from -1 leaves only bits 0–5, 11, 17–18, 20–22 and
			// 26–29 set, which is 0x3c76083f. The `!!` calls cannot fail here: each of those
			// variables started non-null, and the loop either assigned a non-null value or threw.
			return Shipment(
				id = id ?: throw Util.missingProperty("id", "id", reader),
				name = name ?: throw Util.missingProperty("name", "name", reader),
				kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
				state = state ?: throw Util.missingProperty("state", "state", reader),
				writeDate = writeDate,
				scheduledDate = scheduledDate,
				deadline = deadline,
				deadlineTs = deadlineTs,
				deadlineLabel = deadlineLabel,
				scheduledLabel = scheduledLabel,
				lateRisk = lateRisk!!,
				carrier = carrier,
				modality = modality,
				agency = agency,
				dispatchAgency = dispatchAgency,
				needsGuidePhoto = needsGuidePhoto!!,
				dispatchPayFreight = dispatchPayFreight!!,
				packageCount = packageCount,
				weight = weight,
				loadLabel = loadLabel,
				codAmount = codAmount,
				currency = currency,
				instructions = instructions,
				requiresPhoto = requiresPhoto!!,
				requiresSignature = requiresSignature!!,
				requiresDocument = requiresDocument!!,
				trackingUrl = trackingUrl,
				pickup = pickup ?: throw Util.missingProperty("pickup", "pickup", reader),
				dropoff = dropoff ?: throw Util.missingProperty("dropoff", "dropoff", reader),
				labelUrl = labelUrl,
				events = events,
				routeSequence = routeSequence!!,
				courierPay = courierPay,
				courierPayEstimate = courierPayEstimate,
				courierPayCurrency = courierPayCurrency,
				rescheduleCount = rescheduleCount!!,
				rescheduleReason = rescheduleReason,
				rescheduleSlot = rescheduleSlot,
				hasCustody = hasCustody!!,
				podGeoStatus = podGeoStatus,
				recipientName = recipientName,
				saleName = saleName
			)
		} else {
			// Reached when any defaulted key was absent. The parameter list mirrors the Shipment
			// constructor: primitive classes for non-null primitives, boxed javaObjectType for
			// nullable ones, then two Int masks and Util.DEFAULT_CONSTRUCTOR_MARKER.
			@Suppress("UNCHECKED_CAST")
			val localConstructor = this.constructorRef ?: Shipment::class.java.getDeclaredConstructor(Long::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Long::class.javaObjectType, String::class.java, String::class.java, Boolean::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.java, Boolean::class.java, Int::class.javaObjectType, Double::class.javaObjectType, String::class.java, Double::class.javaObjectType, String::class.java, String::class.java, Boolean::class.java, Boolean::class.java, Boolean::class.java, String::class.java, Stop::class.java, Stop::class.java, String::class.java, List::class.java, Int::class.java, Double::class.javaObjectType, Double::class.javaObjectType, String::class.java, Int::class.java, String::class.java, String::class.java, Boolean::class.java, String::class.java, String::class.java, String::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
				this.constructorRef = it
			}
			// Arguments must follow the same order as the getDeclaredConstructor types. For each
			// set bit, Kotlin substitutes the declared default and ignores the value passed. For
			// example, JSON lacking only "events" gives mask0 0x7c76083f, and Shipment builds
			// events from its own default. The trailing null fills the marker parameter.
			return localConstructor.newInstance(
					id ?: throw Util.missingProperty("id", "id", reader),
					name ?: throw Util.missingProperty("name", "name", reader),
					kind ?: throw Util.missingProperty("kind", "kind", reader),
					state ?: throw Util.missingProperty("state", "state", reader),
					writeDate,
					scheduledDate,
					deadline,
					deadlineTs,
					deadlineLabel,
					scheduledLabel,
					lateRisk,
					carrier,
					modality,
					agency,
					dispatchAgency,
					needsGuidePhoto,
					dispatchPayFreight,
					packageCount,
					weight,
					loadLabel,
					codAmount,
					currency,
					instructions,
					requiresPhoto,
					requiresSignature,
					requiresDocument,
					trackingUrl,
					pickup ?: throw Util.missingProperty("pickup", "pickup", reader),
					dropoff ?: throw Util.missingProperty("dropoff", "dropoff", reader),
					labelUrl,
					events,
					routeSequence,
					courierPay,
					courierPayEstimate,
					courierPayCurrency,
					rescheduleCount,
					rescheduleReason,
					rescheduleSlot,
					hasCustody,
					podGeoStatus,
					recipientName,
					saleName,
					mask0,
					mask1,
					null
			)
		}
	}

	/**
	 * Writes all 42 keys in the same order as options, delegating each value to the same adapter
	 * used for reading it.
	 */
	override fun toJson(writer: JsonWriter, value_: Shipment?) {
		if (value_ == null) {
			// This adapter does not accept a null Shipment itself. Callers needing that must use
			// the nullSafe() wrapper named in the message.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		// Keys are written literally and must stay identical to the strings in options so a
		// written object reads back.
		writer.name("id")
		this.longAdapter.toJson(writer, value_.id)
		writer.name("name")
		this.stringAdapter.toJson(writer, value_.name)
		writer.name("kind")
		this.stringAdapter.toJson(writer, value_.kind)
		writer.name("state")
		this.stringAdapter.toJson(writer, value_.state)
		writer.name("write_date")
		// Uses the same FalseAsNull-qualified adapter as reading, so both directions agree on
		// these three date properties.
		this.nullableStringAtFalseAsNullAdapter.toJson(writer, value_.writeDate)
		writer.name("scheduled_date")
		this.nullableStringAtFalseAsNullAdapter.toJson(writer, value_.scheduledDate)
		writer.name("deadline")
		this.nullableStringAtFalseAsNullAdapter.toJson(writer, value_.deadline)
		writer.name("deadline_ts")
		this.nullableLongAdapter.toJson(writer, value_.deadlineTs)
		writer.name("deadline_label")
		this.nullableStringAdapter.toJson(writer, value_.deadlineLabel)
		writer.name("scheduled_label")
		this.nullableStringAdapter.toJson(writer, value_.scheduledLabel)
		writer.name("late_risk")
		this.booleanAdapter.toJson(writer, value_.lateRisk)
		writer.name("carrier")
		this.nullableStringAdapter.toJson(writer, value_.carrier)
		writer.name("modality")
		this.nullableStringAdapter.toJson(writer, value_.modality)
		writer.name("agency")
		this.nullableStringAdapter.toJson(writer, value_.agency)
		writer.name("dispatch_agency")
		this.nullableStringAdapter.toJson(writer, value_.dispatchAgency)
		writer.name("needs_guide_photo")
		this.booleanAdapter.toJson(writer, value_.needsGuidePhoto)
		writer.name("dispatch_pay_freight")
		this.booleanAdapter.toJson(writer, value_.dispatchPayFreight)
		writer.name("package_count")
		this.nullableIntAdapter.toJson(writer, value_.packageCount)
		writer.name("weight")
		this.nullableDoubleAdapter.toJson(writer, value_.weight)
		writer.name("load_label")
		this.nullableStringAdapter.toJson(writer, value_.loadLabel)
		writer.name("cod_amount")
		this.nullableDoubleAdapter.toJson(writer, value_.codAmount)
		writer.name("currency")
		this.nullableStringAdapter.toJson(writer, value_.currency)
		writer.name("instructions")
		this.nullableStringAdapter.toJson(writer, value_.instructions)
		writer.name("requires_photo")
		this.booleanAdapter.toJson(writer, value_.requiresPhoto)
		writer.name("requires_signature")
		this.booleanAdapter.toJson(writer, value_.requiresSignature)
		writer.name("requires_document")
		this.booleanAdapter.toJson(writer, value_.requiresDocument)
		writer.name("tracking_url")
		this.nullableStringAdapter.toJson(writer, value_.trackingUrl)
		writer.name("pickup")
		this.stopAdapter.toJson(writer, value_.pickup)
		writer.name("dropoff")
		this.stopAdapter.toJson(writer, value_.dropoff)
		writer.name("label_url")
		this.nullableStringAdapter.toJson(writer, value_.labelUrl)
		writer.name("events")
		// A null events list is handed to the list adapter as-is.
		this.nullableListOfShipmentEventAdapter.toJson(writer, value_.events)
		writer.name("route_sequence")
		this.intAdapter.toJson(writer, value_.routeSequence)
		writer.name("courier_pay")
		this.nullableDoubleAdapter.toJson(writer, value_.courierPay)
		writer.name("courier_pay_estimate")
		this.nullableDoubleAdapter.toJson(writer, value_.courierPayEstimate)
		writer.name("courier_pay_currency")
		this.nullableStringAdapter.toJson(writer, value_.courierPayCurrency)
		writer.name("reschedule_count")
		this.intAdapter.toJson(writer, value_.rescheduleCount)
		writer.name("reschedule_reason")
		this.nullableStringAdapter.toJson(writer, value_.rescheduleReason)
		writer.name("reschedule_slot")
		this.nullableStringAdapter.toJson(writer, value_.rescheduleSlot)
		writer.name("has_custody")
		this.booleanAdapter.toJson(writer, value_.hasCustody)
		writer.name("pod_geo_status")
		this.nullableStringAdapter.toJson(writer, value_.podGeoStatus)
		writer.name("recipient_name")
		this.nullableStringAdapter.toJson(writer, value_.recipientName)
		writer.name("sale_name")
		this.nullableStringAdapter.toJson(writer, value_.saleName)
		// Closes the object opened by beginObject. Every property, including each nested Stop and
		// event list, must have been written before this.
		writer.endObject()
	}
}
