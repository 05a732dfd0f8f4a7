/*
 * STAND-IN, used only by the tests and the start command: a small working replacement for the
 * courier backend (https://www.courier.example/), which can't be had here. It serves the app's API
 * (api/logistics/v1/... and logistics/app/version.json, see shared/api/contract.md) over HTTP on
 * 127.0.0.1, keeps its state in memory, seeded from stubs/backend-seed.json, and computes every answer
 * from that state. It also stands in for the SMS/WhatsApp gateway: phone codes are written to its log.
 * The app reaches it through the system property cadete.backend.url (read in NetworkModule).
 */
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** A JSON object as parsed by Moshi (numbers are Doubles). */
typealias JsonMap = MutableMap<String, Any?>

/**
 * Stand-in for the courier backend. `BackendStub().start()` serves on 127.0.0.1 (a free port);
 * [url] is "http://127.0.0.1:PORT/" (set it as system property `cadete.backend.url` before the app
 * builds its Retrofit clients); [stop] ends it. Its server threads are daemons.
 *
 * Seed (classpath resource, default `/backend-seed.json`): courier 7 "Juan Gómez" (login juan/secret,
 * phone [COURIER_PHONE], Google [COURIER_EMAIL]), applicant [APPLICANT_EMAIL] without an application,
 * shipments 101-109 (requested 101 and rma_pickup 108; accepted 102 with COD, 104 supplier_pickup,
 * 105 needing a guide photo, 106 without coordinates; in_transit 103 requiring a photo; delivered 107;
 * rescheduled 109) plus older resolved ones 90-93 for the earnings summary, zones with geometry,
 * vehicles, form options, version info, a registry of CIs (`people`) for recipient_check. Shipment
 * names are DS-000<id>; tracking_url ends in a token (101: k3f9a1, 102: m7q2c8, 104: s2v8n5, 105: g9h3k2).
 *
 * What tests can observe and steer (shipments and the like are plain JSON maps, API key names):
 * - [reset] (back to the seed, same port), [courierPhone], [lastOtpCode] (the code is also logged),
 *   [googleIdToken] (what the Google sign-in stand-in hands out; the courier's email gives kind
 *   courier, any other email kind applicant, a new applicant if unknown), [newCourierToken].
 * - [shipment], [addShipment] (a new shipment for the next poll), [updateShipment], [cancelShipment].
 * - [events] (every event received, with shipment_id and status), [attachments] (without bytes: size,
 *   filename), [positions], [pushTokens] (token -> courier id), [pushStatus], [shifts], [couriers],
 *   [applicants], [application], [setApplicationState] ("approved" also makes the account a courier).
 * - [minVersionCode] (X-App-Version below it gives 426), [versionInfo] (version.json; `{base}` in
 *   apk_url is this server), [apkBytes] (served for logistics/app/ *.apk), [revokeTokens] (next call 401).
 * Rules: events move shipments requested/ready -> accepted -> (picked_up) in_transit -> delivered, and
 * failed, rescheduled, note, cod_collected ("rejected" on a requested one takes it off the courier's
 * list); others are answered "rejected" with a message, a replayed client_uuid "duplicate".
 * `shipments` returns what changed since `since` (all without it) and keeps delivered/failed/cancelled
 * ones for `include_done_hours`; active_ids lists every visible id.
 */
class BackendStub(seedResource: String = "/backend-seed.json") {
    private val seedText = BackendStub::class.java.getResourceAsStream(seedResource)!!.readBytes().decodeToString()
    private var started = now()
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private var seed: JsonMap = linkedMapOf()
    private var server: HttpServer? = null

    /** "http://127.0.0.1:PORT/" once started. */
    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    val couriers = mutableListOf<JsonMap>()
    val applicants = mutableListOf<JsonMap>()
    val shipments = LinkedHashMap<Long, JsonMap>()
    val events = CopyOnWriteArrayList<JsonMap>()
    val attachments = CopyOnWriteArrayList<JsonMap>()
    val positions = CopyOnWriteArrayList<JsonMap>()
    val pushTokens = ConcurrentHashMap<String, Long>()
    val shifts = CopyOnWriteArrayList<JsonMap>()
    val versionInfo: JsonMap = linkedMapOf()
    @Volatile var minVersionCode = 1
    @Volatile var pushStatus: String? = null
    @Volatile var apkBytes = ByteArray(0)

    /** The seed courier's phone, for phone-code sign-in. */
    val courierPhone: String get() = couriers.first()["phone"] as String

    private val zones get() = seed["zones"].arr().map { it.obj() }
    private val people get() = seed["people"].obj()
    private val tokens = HashMap<String, Long>()
    private val applicantTokens = HashMap<String, String>()
    private val otps = HashMap<String, String>()
    private val otpRequests = HashMap<String, MutableList<Instant>>()
    private val changedAt = HashMap<Long, Instant>()
    private val checks = HashMap<Long, Int>()
    private val applied = HashSet<String>()
    private var nextApplicationId = 1L

    init {
        reset()
    }

    /** Back to the seed's state, keeping the port: accounts, shipments, tokens, codes, all received data. */
    fun reset() = synchronized(this) {
        started = now()
        seed = mut(json.fromJson(expand(seedText))).obj()
        for (c in listOf<MutableCollection<*>>(couriers, applicants, events, attachments, positions, shifts, applied)) c.clear()
        for (m in listOf<MutableMap<*, *>>(shipments, versionInfo, pushTokens, tokens, applicantTokens, otps, otpRequests, changedAt, checks)) m.clear()
        couriers += seed["couriers"].arr().map { it.obj() }
        applicants += seed["applicants"].arr().map { it.obj() }
        versionInfo += seed["version"].obj()
        minVersionCode = versionInfo["min_version_code"].num()!!.toInt()
        pushStatus = null
        apkBytes = "stand-in apk".toByteArray()
        nextApplicationId = 1L
        for (s in seed["shipments"].arr().map { it.obj() }) {
            s["deadline_ts"].num()?.let { s.putIfAbsent("deadline_label", "Hasta las " + HHMM.format(Instant.ofEpochMilli(it.toLong()))) }
            shipments[s.id()] = s
            changedAt[s.id()] = started
        }
    }

    fun start(): BackendStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        log("listening on $url")
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- steering, for tests ----

    fun lastOtpCode(phone: String): String? = synchronized(this) { otps[phone] }
    fun shipment(id: Long): JsonMap? = shipments[id]
    fun revokeTokens() = synchronized(this) { tokens.clear(); applicantTokens.clear() }
    fun newCourierToken(courierId: Long = 7): String = synchronized(this) { session(couriers.first { it.id() == courierId })["token"] as String }
    fun application(email: String): JsonMap? = applicants.find { it["email"] == email }?.get("application")?.obj()

    /** Adds a copy of shipment [template] with a new id and [state]; the next poll returns it. */
    fun addShipment(state: String = "requested", template: Long = 101): Long = synchronized(this) {
        val id = shipments.keys.max() + 1
        val s = mut(shipments.getValue(template)).obj()
        s += mapOf("id" to id, "name" to "DS-%06d".format(id), "state" to state, "route_sequence" to 0,
            "tracking_url" to "https://www.courier.example/logistics/track/n$id", "events" to mutableListOf<Any?>())
        s.remove("_resolved_at")
        addEvent(s, "requested", iso(now()), null, "Sistema")
        shipments[id] = s
        touch(s)
        id
    }

    /** Sets fields of a shipment (API key names) so that the next poll returns it. */
    fun updateShipment(id: Long, vararg changes: Pair<String, Any?>) = synchronized(this) {
        shipments.getValue(id).also { it += changes }.let(::touch)
    }

    fun cancelShipment(id: Long) = synchronized(this) {
        val s = shipments.getValue(id)
        s["state"] = "cancelled"
        s["_resolved_at"] = iso(now())
        addEvent(s, "cancelled", iso(now()), "Cancelado por el comercio", "Sistema")
        touch(s)
    }

    fun setApplicationState(email: String, state: String) = synchronized(this) {
        val a = applicantAccount(email)
        val app = draft(a)
        app["state"] = state
        app["updated_at"] = iso(now())
        if (state == "approved") {
            app["courier_ready"] = true
            if (couriers.none { it["email"] == email }) couriers += linkedMapOf("id" to couriers.maxOf { it.id() } + 1,
                "name" to (app["name"] ?: a["name"]), "email" to email, "is_on_duty" to false,
                "profile" to app.filterKeys { it in setOf("document_number", "phone", "email", "vehicle", "zone_ids") }.toMutableMap())
        }
    }

    // ---- HTTP ----

    private class Res(val code: Int, val body: Any?, val headers: Map<String, String> = emptyMap())

    private inner class Req(ex: HttpExchange) {
        val method: String = ex.requestMethod
        val path: String = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { dec(it.substringBefore("=")) to dec(it.substringAfter("=", "")) }
        val headers = ex.requestHeaders!!
        val raw = ex.requestBody.readBytes()
        val bearer = headers.getFirst("Authorization")?.removePrefix("Bearer ")
        val body: JsonMap by lazy { if (raw.isEmpty()) linkedMapOf() else json.fromJson(raw.decodeToString()).obj() }
        private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
    }

    private fun handle(ex: HttpExchange) {
        val res = try {
            synchronized(this) { route(Req(ex)) }
        } catch (e: Exception) {
            e.printStackTrace()
            Res(500, err(e.toString(), "server_error"))
        }
        log("${ex.requestMethod} ${ex.requestURI} -> ${res.code}")
        val bytes = res.body as? ByteArray ?: res.body?.let { json.toJson(norm(it)).toByteArray() }
        res.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (res.body != null && res.body !is ByteArray) ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(res.code, bytes?.size?.toLong() ?: -1L)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun route(r: Req): Res {
        val p = r.path
        if (r.method == "GET" && p == "/logistics/app/version.json") return Res(200, version())
        if (r.method == "GET" && p.startsWith("/logistics/app/") && p.endsWith(".apk")) return Res(200, apkBytes)
        if (!p.startsWith(API)) return notFound()
        if ((r.headers.getFirst("X-App-Version")?.toIntOrNull() ?: Int.MAX_VALUE) < minVersionCode) {
            return Res(426, err("Actualizá la app para seguir usándola", "upgrade_required"))
        }
        val path = p.removePrefix(API).trimEnd('/')
        when ("${r.method} $path") {
            "POST auth/login" -> return login(r.body)
            "POST auth/phone/request" -> return phoneRequest(r.body)
            "POST auth/phone/verify" -> return phoneVerify(r.body)
            "POST auth/google" -> return google(r.body)
            "POST auth/logout" -> { tokens.remove(r.bearer); return OK }
        }
        if (path.startsWith("applicant/")) {
            val email = applicantTokens[r.bearer] ?: return unauthorized()
            return applicant(r, path.removePrefix("applicant/"), applicantAccount(email))
        }
        val courier = tokens[r.bearer]?.let { id -> couriers.find { it.id() == id } } ?: return unauthorized()
        val seg = path.split("/")
        if (seg[0] == "shipments" && seg.size > 1) {
            val s = seg[1].toLongOrNull()?.let { shipments[it] } ?: return notFound("Envío no encontrado")
            return when ("${r.method} ${seg.drop(2).joinToString("/")}") {
                "GET " -> ok(out(s))
                "POST events" -> ok(mapOf("results" to r.body["events"].arr().map { applyEvent(s, courier, it.obj()) }, "shipment" to out(s)))
                "POST attachments" -> attachment(s, r)
                "GET recipient_check" -> recipientCheck(s, r.query["ci"].orEmpty())
                "GET label.pdf" -> Res(200, "%PDF-1.4\n% Etiqueta ${s["name"]} (stand-in)\n%%EOF\n".toByteArray(), mapOf("Content-Type" to "application/pdf"))
                else -> notFound()
            }
        }
        return when ("${r.method} $path") {
            "GET me" -> me(courier)
            "GET me/profile" -> ok(profileData(courier))
            "POST me/profile" -> updateProfile(courier, r.body)
            "GET me/summary" -> summary(r.query)
            "GET shipments" -> listShipments(r.query)
            "POST duty" -> duty(courier, r.body["on_duty"] == true)
            "GET zones/geo" -> zonesGeo(r.headers.getFirst("If-None-Match"))
            "GET route" -> lastPosition().let { ok(routeData(it, if (it != null) "gps" else null)) }
            "PUT route/order" -> routeOrder(r.body)
            "POST route/optimize" -> optimize(r.body)
            "POST navigation/route" -> navigation(r.body)
            "POST me/push_token" -> { pushTokens[r.body["token"] as String] = courier.id(); OK }
            "DELETE me/push_token" -> { pushTokens.values.removeAll { it == courier.id() }; OK }
            "POST positions" -> postPositions(courier, r.body)
            else -> notFound()
        }
    }

    // ---- auth ----

    private fun session(c: JsonMap): Map<String, Any?> {
        val token = "tok-" + UUID.randomUUID()
        tokens[token] = c.id()
        return mapOf("token" to token, "expires_at" to iso(now().plus(30, ChronoUnit.DAYS)),
            "courier" to mapOf("id" to c.id(), "name" to c["name"]))
    }

    private fun login(b: JsonMap): Res {
        val c = couriers.find { it["login"] != null && it["login"] == b["login"] && it["password"] == b["password"] }
            ?: return fail("Usuario o contraseña incorrectos", "invalid_credentials")
        return ok(session(c))
    }

    private fun phoneRequest(b: JsonMap): Res {
        val phone = b["phone"] as? String ?: ""
        if (!phone.matches(Regex("""\+598\d{8}"""))) return Res(400, err("Número de teléfono inválido", "invalid_phone"))
        if (couriers.none { it["phone"] == phone }) return Res(404, err("No hay un cadete registrado con ese número", "unknown_phone"))
        val recent = otpRequests.getOrPut(phone) { mutableListOf() }.apply { removeAll { it.isBefore(now().minusSeconds(600)) } }
        if (recent.size >= 5) return Res(429, err("Demasiados pedidos, esperá unos minutos", "rate_limited"))
        recent += now()
        val code = "%06d".format((0 until 1_000_000).random())
        otps[phone] = code
        log("SMS/WhatsApp to $phone: tu código es $code")
        return ok(mapOf("sent" to true))
    }

    private fun phoneVerify(b: JsonMap): Res {
        val phone = b["phone"] as? String
        val c = couriers.find { it["phone"] == phone }
        if (c == null || otps[phone] == null || otps[phone] != b["code"]) return Res(401, err("Código incorrecto", "invalid_code"))
        otps.remove(phone)
        return ok(session(c))
    }

    private fun google(b: JsonMap): Res {
        val claims = runCatching { json.fromJson(Base64.getUrlDecoder().decode((b["id_token"] as String).split(".")[1]).decodeToString()).obj() }.getOrNull()
        val email = claims?.get("email") as? String ?: return Res(400, err("Token de Google inválido", "invalid_token"))
        couriers.find { it["email"] == email }?.let { return ok(mapOf("kind" to "courier") + session(it)) }
        val a = applicantAccount(email, claims?.get("name") as? String)
        val token = "app-" + UUID.randomUUID()
        applicantTokens[token] = email
        return ok(mapOf("kind" to "applicant", "applicant_token" to token,
            "google" to mapOf("name" to a["name"], "email" to email), "application" to a["application"]))
    }

    // ---- courier ----

    private fun me(c: JsonMap) = ok(mapOf(
        "courier" to mapOf("id" to c.id(), "name" to c["name"], "is_on_duty" to (c["is_on_duty"] == true), "current_shift_id" to c["current_shift_id"]),
        "config" to seed["config"].obj() + mapOf("min_app_version" to minVersionCode,
            "latest_app_version" to versionInfo["version_code"], "apk_url" to apkUrl()),
        "server_time" to iso(now())))

    private fun options() = mapOf(
        "zone_groups" to zones.groupBy { it["group"] }.map { (g, zs) ->
            mapOf("name" to g, "zones" to zs.map { z -> mapOf("id" to z["id"], "name" to z["name"], "label" to z["label"]) })
        },
        "vehicles" to seed["vehicles"], "availabilities" to seed["availabilities"])

    private fun vehicleCodes() = seed["vehicles"].arr().map { it.arr()[0] }

    private fun profileData(c: JsonMap) = mapOf("profile" to c["profile"].obj() + ("name" to c["name"]), "options" to options())

    private fun updateProfile(c: JsonMap, b: JsonMap): Res {
        val known = zones.map { it.id() }.toSet()
        val zoneIds = b["zone_ids"]?.arr()?.map { it.num()!!.toLong() }
        val superIds = b["super_express_zone_ids"]?.arr()?.map { it.num()!!.toLong() }
        val errors = linkedMapOf<String, String>()
        if (zoneIds != null && !known.containsAll(zoneIds)) errors["zone_ids"] = "Zona inexistente"
        if (superIds != null && !known.containsAll(superIds)) errors["super_express_zone_ids"] = "Zona inexistente"
        b["vehicle"]?.let { if (it !in vehicleCodes()) errors["vehicle"] = "Vehículo inválido" }
        (b["phone"] as? String)?.let { if (it.count(Char::isDigit) < 8) errors["phone"] = "Teléfono inválido" }
        if (errors.isNotEmpty()) return Res(400, err("Revisá los datos", "invalid", errors))
        val p = c["profile"].obj()
        b["phone"]?.let { p["phone"] = it }
        b["vehicle"]?.let { p["vehicle"] = it }
        zoneIds?.let { p["zone_ids"] = it }
        superIds?.let { p["super_express_zone_ids"] = it }
        return ok(profileData(c))
    }

    private fun duty(c: JsonMap, on: Boolean): Res {
        val open = shifts.lastOrNull { it["courier_id"] == c.id() && it["ended_at"] == false }
        if (on) {
            val shift = open ?: linkedMapOf<String, Any?>("id" to shifts.size + 1L, "courier_id" to c.id(),
                "started_at" to iso(now()), "ended_at" to false).also { shifts += it }
            c["is_on_duty"] = true
            c["current_shift_id"] = shift["id"]
            return ok(mapOf("is_on_duty" to true, "shift" to shift))
        }
        c["is_on_duty"] = false
        c["current_shift_id"] = null
        open ?: return ok(mapOf("is_on_duty" to false))
        val start = Instant.parse(open["started_at"] as String)
        val end = now()
        val resolved = shipments.values.filter { s -> resolvedAt(s)?.let { !it.isBefore(start) && !it.isAfter(end) } == true }
        open += mapOf("ended_at" to iso(end),
            "delivered_count" to resolved.count { it["state"] == "delivered" },
            "failed_count" to resolved.count { it["state"] == "failed" },
            "courier_pay_total" to pay(resolved),
            "distance_km" to km(positions.filter { val at = it["_at"] as Instant; !at.isBefore(start) && !at.isAfter(end) }),
            "currency" to "UYU")
        return ok(mapOf("is_on_duty" to false, "shift" to open))
    }

    private fun summary(q: Map<String, String>): Res {
        val from = runCatching { LocalDate.parse(q["from"]) }.getOrNull()
        val to = runCatching { LocalDate.parse(q["to"]) }.getOrNull()
        if (from == null || to == null || to < from) return fail("Período inválido")
        val done = shipments.values.mapNotNull { s -> resolvedAt(s)?.let { s to it.atZone(MVD).toLocalDate() } }
            .filter { it.second in from..to && it.first["state"] in setOf("delivered", "failed", "rescheduled") }
        val paidUntil = LocalDate.parse(seed["paid_until"] as String)
        fun earnings(l: List<Pair<JsonMap, LocalDate>>) = mapOf("amount" to pay(l.map { it.first }), "currency" to "UYU")
        fun counts(l: List<Pair<JsonMap, LocalDate>>, days: ClosedRange<LocalDate>): Map<String, Any?> {
            fun n(state: String, courier: Boolean = false) = l.count { (s, _) ->
                s["state"] == state && (!courier || (s["reschedule_reason"] as? String)?.startsWith("courier_") == true)
            }
            return mapOf("delivered" to n("delivered"), "failed" to n("failed"), "rescheduled" to n("rescheduled"),
                "rescheduled_courier" to n("rescheduled", true), "earnings" to earnings(l),
                "distance_km" to km(positions.filter { (it["_at"] as Instant).atZone(MVD).toLocalDate() in days }))
        }
        val days = done.groupBy { it.second }.toSortedMap().map { (d, l) -> mapOf("date" to d.toString()) + counts(l, d..d) }
        val totals = counts(done, from..to) + mapOf("paid" to earnings(done.filter { it.second <= paidUntil }),
            "pending" to earnings(done.filter { it.second > paidUntil }))
        val list = done.filter { it.first["state"] != "rescheduled" }.map { (s, _) ->
            val dropoff = s["dropoff"].obj()
            mapOf("id" to s.id(), "name" to s["name"], "state" to s["state"],
                "delivered_at" to (if (s["state"] == "delivered") s["_resolved_at"] else false),
                "courier_pay" to s["courier_pay"], "currency" to (s["courier_pay_currency"] ?: s["currency"]),
                "zone" to zones.find { z -> inZone(z, dropoff["lat"].num(), dropoff["lng"].num()) }?.get("label"))
        }
        return ok(mapOf("from" to from.toString(), "to" to to.toString(), "days" to days, "totals" to totals, "shipments" to list))
    }

    private fun listShipments(q: Map<String, String>): Res {
        val since = runCatching { Instant.parse(q["since"]) }.getOrNull()
        val doneFrom = now().minus(q["include_done_hours"]?.toLongOrNull() ?: 24, ChronoUnit.HOURS)
        val visible = shipments.values.filter { s ->
            s["_released"] != true && (s["state"] !in DONE || (resolvedAt(s) ?: changedAt.getValue(s.id())).isAfter(doneFrom))
        }
        return ok(mapOf("server_time" to iso(now()),
            "shipments" to visible.filter { since == null || !changedAt.getValue(it.id()).isBefore(since) }.map(::out),
            "active_ids" to visible.map { it.id() }))
    }

    private fun applyEvent(s: JsonMap, c: JsonMap, e: JsonMap): Map<String, Any?> {
        val uuid = e["client_uuid"] as String
        val type = e["type"] as? String
        val state = s["state"] as String
        val next = when (type) {
            "accepted" -> "accepted".takeIf { state in setOf("requested", "ready") }
            "picked_up" -> "in_transit".takeIf { state in setOf("accepted", "ready") }
            "in_transit" -> "in_transit".takeIf { state in setOf("accepted", "picked_up") }
            "delivered" -> "delivered".takeIf { state in setOf("picked_up", "in_transit") }
            "failed" -> "failed".takeIf { state in ACTIVE }
            "rescheduled" -> "rescheduled".takeIf { state in ACTIVE + "requested" && e["new_scheduled_date"] != null }
            "cod_collected" -> state.takeIf { state in setOf("picked_up", "in_transit") && (s["cod_amount"].num() ?: 0.0) > 0 }
            "rejected" -> state.takeIf { state in setOf("requested", "ready") }
            "note" -> state
            else -> null
        }
        val (status, message) = when {
            uuid in applied -> "duplicate" to null
            next == null -> "rejected" to (if (state == "cancelled") "El envío fue cancelado"
                else "No se puede registrar \"$type\": el envío está ${STATE_LABELS[state] ?: state}")
            else -> "applied" to null
        }
        events += LinkedHashMap(e).apply { put("shipment_id", s.id()); put("status", status); put("_at", now()) }
        if (status == "applied") {
            applied += uuid
            val stamp = iso(now())
            when (type) {
                "picked_up" -> { s["has_custody"] = true; e["courier_price"]?.let { s["courier_pay"] = it } }
                "delivered" -> {
                    s["has_custody"] = false
                    s["courier_pay"] = s["courier_pay"] ?: s["courier_pay_estimate"]
                    val at = e["lat"].num()?.let { lat -> e["lng"].num()?.let { doubleArrayOf(lat, it) } }
                    val ref = ll(s["dropoff"].obj())
                    s["pod_geo_status"] = when {
                        at == null -> "missing"
                        ref == null -> "no_reference"
                        haversine(at, ref) <= 300 -> "ok"
                        else -> "far"
                    }
                }
                "rescheduled" -> s += mapOf("scheduled_date" to e["new_scheduled_date"], "reschedule_slot" to e["slot"],
                    "reschedule_reason" to e["reason_code"], "reschedule_count" to (s["reschedule_count"].num() ?: 0.0) + 1)
                "cod_collected" -> s["_cod_collected"] = e["cod_collected"]
                "rejected" -> s["_released"] = true // leaves the courier's list
            }
            if (next in setOf("delivered", "failed", "rescheduled")) s["_resolved_at"] = stamp
            s["state"] = next
            addEvent(s, type!!, e["occurred_at"] as? String ?: stamp, e["note"] as? String, c["name"] as String?)
            touch(s)
        }
        return mapOf("client_uuid" to uuid, "status" to status, "current_state" to s["state"], "message" to message)
    }

    private fun attachment(s: JsonMap, r: Req): Res {
        val parts = multipart(r)
        fun text(k: String) = parts[k]?.second?.decodeToString().orEmpty()
        val uuid = text("client_uuid")
        attachments.find { uuid.isNotEmpty() && it["client_uuid"] == uuid }
            ?.let { return ok(mapOf("attachment_id" to it["id"], "status" to "stored")) }
        val file = parts.values.firstOrNull { it.first != null } ?: return fail("Falta el archivo")
        val a = linkedMapOf<String, Any?>("id" to attachments.size + 1L, "shipment_id" to s.id(), "kind" to text("kind"),
            "client_uuid" to uuid, "event_client_uuid" to text("event_client_uuid"), "occurred_at" to text("occurred_at"),
            "filename" to file.first, "size" to file.second.size)
        attachments += a
        // A photo on its own, or with the delivery, is the guide photo a shipment may be waiting for.
        val linked = events.find { it["client_uuid"] == a["event_client_uuid"] }?.get("type")
        if (s["needs_guide_photo"] == true && (linked == null || linked == "delivered")) {
            s["needs_guide_photo"] = false
            touch(s)
        }
        return ok(mapOf("attachment_id" to a["id"], "status" to "stored"))
    }

    private fun recipientCheck(s: JsonMap, ci: String): Res {
        val n = checks.merge(s.id(), 1) { a, b -> a + b }!!
        if (n > 5) return Res(429, err("Demasiadas consultas, esperá un momento", "rate_limited"))
        val name = people[ci] as String?
        return ok(mapOf("valid" to ciValid(ci), "found" to (name != null), "name" to name,
            "is_customer" to (name != null && name == (s["recipient_name"] ?: s["dropoff"].obj()["name"]))))
    }

    private fun postPositions(c: JsonMap, b: JsonMap): Res {
        val list = b["positions"].arr().map { LinkedHashMap(it.obj()).apply { put("courier_id", c.id()); put("_at", now()) } }
        positions += list
        (b["push_status"] as? String)?.let { pushStatus = it }
        return ok(mapOf("accepted" to list.size))
    }

    private fun zonesGeo(ifNoneMatch: String?): Res {
        val data = mapOf("zones" to zones)
        val etag = "\"" + Integer.toHexString(json.toJson(norm(data)).hashCode()) + "\""
        return if (ifNoneMatch == etag) Res(304, null, mapOf("ETag" to etag))
        else Res(200, mapOf("ok" to true, "data" to data), mapOf("ETag" to etag))
    }

    // ---- route and navigation ----

    private fun target(s: JsonMap): JsonMap =
        (if (s["kind"] in PICKUP_KINDS && s["state"] in setOf("requested", "ready", "accepted")) s["pickup"] else s["dropoff"]).obj()

    private fun routeStops() = shipments.values.filter { it["state"] in ACTIVE }.sortedWith(
        compareBy({ seq(it) == 0 }, { seq(it) }, { it.id() }))

    private fun routeData(origin: DoubleArray?, source: String?): Map<String, Any?> {
        val stops = routeStops()
        val depot = seed["depot"].obj()
        val legs = mutableListOf<Map<String, Any?>>()
        val line = listOfNotNull(origin).toMutableList()
        var prev = origin
        val points: List<Pair<Long?, DoubleArray?>> = stops.map { it.id() to ll(target(it)) } + (null to ll(depot))
        for ((i, pair) in points.withIndex()) {
            val p = pair.second ?: continue
            val d = prev?.let { haversine(it, p) * ROAD }
            val s = pair.first?.let { shipments[it] }
            legs += mapOf("to_shipment_id" to pair.first, "route_sequence" to i + 1, "distance_m" to d, "duration_s" to d?.div(SPEED),
                "geometry" to prev?.let { polyline6(listOf(it, p)) }, "deadline_ts" to s?.get("deadline_ts"), "final" to (s == null))
            line += p
            prev = p
        }
        val last = legs.last()
        return mapOf(
            "origin" to (origin?.let { mapOf("lat" to it[0], "lng" to it[1], "source" to source) } ?: emptyMap<String, Any?>()),
            "stops" to stops.mapIndexed { i, s ->
                val t = target(s)
                mapOf("shipment_id" to s.id(), "name" to s["name"], "route_sequence" to i + 1, "state" to s["state"],
                    "lat" to t["lat"], "lng" to t["lng"], "has_geo" to (ll(t) != null), "street" to t["street"], "city" to t["city"],
                    "cod_amount" to s["cod_amount"], "currency" to s["currency"], "deadline_ts" to s["deadline_ts"],
                    "deadline_label" to s["deadline_label"], "late_risk" to (s["late_risk"] == true))
            },
            "routing" to mapOf("engine" to "stand-in", "costing" to "motorcycle", "computed_at" to iso(now()),
                "total_distance_m" to legs.sumOf { it["distance_m"].num() ?: 0.0 },
                "total_duration_s" to legs.sumOf { it["duration_s"].num() ?: 0.0 }, "geometry" to polyline6(line), "legs" to legs),
            "final_stop" to depot + mapOf("shipment_ids" to stops.filter { it["kind"] in PICKUP_KINDS }.map { it.id() },
                "route_sequence" to stops.size + 1, "distance_m" to last["distance_m"], "duration_s" to last["duration_s"]))
    }

    private fun setOrder(list: List<JsonMap>) = list.forEachIndexed { i, s -> s["route_sequence"] = i + 1; touch(s) }

    private fun routeOrder(b: JsonMap): Res {
        val list = b["shipment_ids"].arr().map { id -> shipments[id.num()!!.toLong()] ?: return fail("Envío desconocido: ${norm(id)}") }
        setOrder(list + routeStops().filter { s -> list.none { it === s } })
        return lastPosition().let { ok(routeData(it, if (it != null) "gps" else null)) }
    }

    /** Nearest neighbour from the given point (else the last position, else the depot); stops without coordinates last. */
    private fun optimize(b: JsonMap): Res {
        val given = b["lat"].num()?.let { lat -> b["lng"].num()?.let { doubleArrayOf(lat, it) } }
        val start = given ?: lastPosition() ?: ll(seed["depot"].obj())!!
        val left = routeStops().toMutableList()
        val order = mutableListOf<JsonMap>()
        var at = start
        while (true) {
            val next = left.filter { ll(target(it)) != null }.minByOrNull { haversine(at, ll(target(it))!!) } ?: break
            order += next
            left -= next
            at = ll(target(next))!!
        }
        setOrder(order + left)
        return ok(routeData(start, if (given != null) "request" else if (lastPosition() != null) "gps" else "depot"))
    }

    /** A route along a meridian, then a parallel (one turn), from the given point to the stop. */
    private fun navigation(b: JsonMap): Res {
        val s = b["shipment_id"].num()?.let { shipments[it.toLong()] } ?: return fail("Envío no encontrado")
        val stop = (if (b["target"] == "pickup") s["pickup"] else s["dropoff"]).obj()
        val to = ll(stop) ?: return fail("El destino no tiene coordenadas")
        val from = b["from"].obj().let { doubleArrayOf(it["lat"].num()!!, it["lng"].num()!!) }
        val corner = doubleArrayOf(to[0], from[1])
        val pts = if (haversine(from, corner) < 10 || haversine(corner, to) < 10) listOf(from, to) else listOf(from, corner, to)
        val man = mutableListOf<Map<String, Any?>>()
        for (i in 0 until pts.size - 1) {
            val d = haversine(pts[i], pts[i + 1])
            val turn = if (i == 0) 0.0 else (bearing(pts[i], pts[i + 1]) - bearing(pts[i - 1], pts[i]) + 360) % 360
            val (type, text) = when {
                i == 0 -> 1 to "Salí hacia el ${CARDINAL[((bearing(pts[0], pts[1]) + 22.5) / 45).toInt() % 8]}"
                turn < 180 -> 10 to "Girá a la derecha"
                else -> 15 to "Girá a la izquierda"
            }
            man += mapOf("index" to i, "type" to type, "instruction" to text, "verbal_pre" to text,
                "street_names" to listOfNotNull(stop["street"].takeIf { i == pts.size - 2 }), "begin_shape_index" to i,
                "end_shape_index" to i + 1, "distance_m" to d, "duration_s" to d / SPEED)
        }
        val arrive = "Llegaste a ${stop["street"] ?: "destino"}"
        man += mapOf("index" to man.size, "type" to 4, "instruction" to arrive, "verbal_pre" to arrive,
            "begin_shape_index" to pts.size - 1, "end_shape_index" to pts.size - 1, "distance_m" to 0, "duration_s" to 0)
        val dist = man.sumOf { it["distance_m"].num()!! }
        return ok(mapOf("engine" to "stand-in", "costing" to "motorcycle", "language" to "es-ES", "distance_m" to dist,
            "duration_s" to dist / SPEED, "geometry" to polyline6(pts), "maneuvers" to man,
            "destination" to mapOf("shipment_id" to s.id(), "name" to stop["name"], "lat" to to[0], "lng" to to[1]),
            "computed_at" to iso(now())))
    }

    // ---- applicant ----

    private fun applicantAccount(email: String, name: String? = null): JsonMap = applicants.find { it["email"] == email }
        ?: linkedMapOf<String, Any?>("email" to email, "name" to name, "application" to null).also { applicants += it }

    private fun draft(a: JsonMap): JsonMap = a["application"]?.obj() ?: linkedMapOf<String, Any?>("id" to nextApplicationId++,
        "state" to "draft", "name" to a["name"], "email" to a["email"], "zone_ids" to emptyList<Long>()).also { a["application"] = it }

    private fun applicant(r: Req, path: String, a: JsonMap): Res {
        val editable = a["application"]?.obj()?.get("state") !in setOf("in_review", "approved")
        val notEditable = Res(409, err("La postulación ya no se puede editar", "not_editable"))
        return when ("${r.method} $path") {
            "GET me" -> ok(mapOf("google" to mapOf("name" to a["name"], "email" to a["email"]), "application" to a["application"], "options" to options()))
            "PUT application" -> {
                if (!editable) return notEditable
                val b = r.body
                val errors = linkedMapOf<String, String>()
                if ((b["name"] as? String).isNullOrBlank()) errors["name"] = "Ingresá tu nombre"
                if (!ciValid((b["document_number"] as? String).orEmpty().filter(Char::isDigit))) errors["document_number"] = "Cédula inválida"
                if ((b["phone"] as? String).orEmpty().count(Char::isDigit) < 8) errors["phone"] = "Teléfono inválido"
                b["vehicle"]?.let { if (it !in vehicleCodes()) errors["vehicle"] = "Vehículo inválido" }
                if (errors.isNotEmpty()) return Res(422, err("Revisá los datos del formulario", "validation", errors))
                val app = draft(a)
                app += b
                app["state"] = "submitted"
                app["updated_at"] = iso(now())
                ok(mapOf("application" to app))
            }
            "POST application/photos" -> {
                if (!editable) return notEditable
                val parts = multipart(r)
                val kind = parts["kind"]?.second?.decodeToString()
                if (kind !in setOf("document", "license") || parts.values.none { it.first != null }) return fail("Foto inválida")
                draft(a).putAll(mapOf("has_${kind}_photo" to true, "updated_at" to iso(now())))
                ok(mapOf("application" to draft(a)))
            }
            "POST logout" -> { applicantTokens.remove(r.bearer); OK }
            else -> notFound()
        }
    }

    // ---- helpers ----

    private fun version() = versionInfo + mapOf("min_version_code" to minVersionCode, "apk_url" to apkUrl(),
        "sha256" to MessageDigest.getInstance("SHA-256").digest(apkBytes).joinToString("") { "%02x".format(it) })

    private fun apkUrl() = (versionInfo["apk_url"] as? String)?.replace("{base}", url)

    private fun out(s: JsonMap) = s.filterKeys { !it.startsWith("_") }

    private fun touch(s: JsonMap) {
        changedAt[s.id()] = now()
        s["write_date"] = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(now())
    }

    @Suppress("UNCHECKED_CAST")
    private fun addEvent(s: JsonMap, type: String, at: String, note: String?, actor: String?) {
        (s.getOrPut("events") { mutableListOf<Any?>() } as MutableList<Any?>) += mapOf("type" to type, "occurred_at" to at, "note" to note, "actor" to actor)
    }

    private fun resolvedAt(s: JsonMap) = (s["_resolved_at"] as? String)?.let(Instant::parse)
    private fun seq(s: JsonMap) = s["route_sequence"].num()?.toInt() ?: 0
    private fun pay(l: List<JsonMap>) = l.filter { it["state"] == "delivered" }.sumOf { it["courier_pay"].num() ?: 0.0 }
    private fun lastPosition() = positions.lastOrNull()?.let { doubleArrayOf(it["lat"].num()!!, it["lng"].num()!!) }
    private fun ll(stop: JsonMap) = stop["lat"].num()?.let { lat -> stop["lng"].num()?.let { doubleArrayOf(lat, it) } }

    private fun km(l: List<JsonMap>) = Math.round(l.zipWithNext { a, b ->
        haversine(doubleArrayOf(a["lat"].num()!!, a["lng"].num()!!), doubleArrayOf(b["lat"].num()!!, b["lng"].num()!!))
    }.sum() / 100) / 10.0

    private fun inZone(z: JsonMap, lat: Double?, lng: Double?) = lat != null && lng != null && z["polygons"].arr().any { poly ->
        val ring = poly.arr().map { p -> p.arr().map { it.num()!! } }
        var inside = false
        for (i in ring.indices) {
            val (xi, yi) = ring[i]
            val (xj, yj) = ring[(i + ring.size - 1) % ring.size]
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
        }
        inside
    }

    private fun ciValid(ci: String): Boolean {
        if (ci.length !in 7..8 || !ci.all(Char::isDigit)) return false
        val sum = ci.dropLast(1).padStart(7, '0').mapIndexed { i, ch -> ch.digitToInt() * intArrayOf(2, 9, 8, 7, 6, 3, 4)[i] }.sum()
        return (10 - sum % 10) % 10 == ci.last().digitToInt()
    }

    /** Parts by name: (filename, bytes); the body is split as ISO-8859-1 text, which keeps the bytes. */
    private fun multipart(r: Req): Map<String, Pair<String?, ByteArray>> {
        val boundary = "--" + r.headers.getFirst("Content-Type").orEmpty().substringAfter("boundary=").trim('"')
        return String(r.raw, Charsets.ISO_8859_1).split(boundary).mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("""[; ]name="([^"]*)"""").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to (Regex("""filename="([^"]*)"""").find(head)?.groupValues?.get(1) to
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    /** Seed placeholders: ${date:N} today+N days (Montevideo), ${time:N} now+N hours, ${ms:N} the same in epoch ms. */
    private fun expand(text: String) = Regex("""\$\{(date|time|ms):(-?\d+)\}""").replace(text) { m ->
        val n = m.groupValues[2].toLong()
        when (m.groupValues[1]) {
            "date" -> LocalDate.now(MVD).plusDays(n).toString()
            "time" -> iso(started.plus(n, ChronoUnit.HOURS))
            else -> started.plus(n, ChronoUnit.HOURS).toEpochMilli().toString()
        }
    }

    private fun ok(data: Any?) = Res(200, mapOf("ok" to true, "data" to data))
    private fun fail(message: String, code: String = "invalid", errors: Map<String, String>? = null) = Res(200, err(message, code, errors))
    private fun err(message: String, code: String, errors: Map<String, String>? = null) =
        mapOf("ok" to false, "error" to mapOf("code" to code, "message" to message, "errors" to errors))
    private fun unauthorized() = Res(401, err("Sesión vencida, ingresá de nuevo", "unauthorized"))
    private fun notFound(message: String = "No encontrado") = Res(404, err(message, "not_found"))
    private fun log(m: String) = println("[backend-stub] $m")

    companion object {
        const val COURIER_PHONE = "+59899123456"
        const val COURIER_EMAIL = "juan.gomez@example.com"
        const val APPLICANT_EMAIL = "ana.suarez@example.com"

        private const val API = "/api/logistics/v1/"
        private const val SPEED = 8.0 // m/s, a motorcycle in town
        private const val ROAD = 1.3 // road length / straight line
        private val OK = Res(200, mapOf("ok" to true))
        private val MVD = ZoneId.of("America/Montevideo")
        private val HHMM = DateTimeFormatter.ofPattern("HH:mm").withZone(MVD)
        private val ACTIVE = setOf("accepted", "picked_up", "in_transit")
        private val DONE = setOf("delivered", "failed", "cancelled")
        private val PICKUP_KINDS = setOf("supplier_pickup", "rma_pickup")
        private val CARDINAL = listOf("norte", "noreste", "este", "sureste", "sur", "suroeste", "oeste", "noroeste")
        private val STATE_LABELS = mapOf("requested" to "solicitado", "ready" to "listo", "accepted" to "aceptado",
            "picked_up" to "retirado", "in_transit" to "en camino", "delivered" to "entregado", "failed" to "fallido",
            "rescheduled" to "reprogramado", "cancelled" to "cancelado", "return" to "en devolución")

        /** A Google ID token (an unsigned JWT) for [email], as the Google sign-in stand-in hands it out. */
        @JvmStatic
        fun googleIdToken(email: String, name: String? = null): String {
            val enc = Base64.getUrlEncoder().withoutPadding()
            val claims = Moshi.Builder().build().adapter(Any::class.java)
                .toJson(mapOf("iss" to "https://accounts.google.com", "sub" to email.hashCode().toString(), "email" to email, "name" to name))
            // Google signs its ID tokens (RS256) and includes aud, exp and iat claims. This token
            // declares alg none, carries only iss, sub, email and name, uses the email's hashCode
            // as sub, and ends in fixed text where the signature would be.
            return enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." + enc.encodeToString(claims.toByteArray()) + ".stand-in"
        }

        private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        private fun iso(i: Instant) = DateTimeFormatter.ISO_INSTANT.format(i.truncatedTo(ChronoUnit.SECONDS))
        private fun polyline6(pts: List<DoubleArray>) = buildString {
            var pLat = 0L
            var pLng = 0L
            for (p in pts) {
                val lat = Math.round(p[0] * 1e6)
                val lng = Math.round(p[1] * 1e6)
                for (v in longArrayOf(lat - pLat, lng - pLng)) {
                    var x = if (v < 0) (v shl 1).inv() else v shl 1
                    while (x >= 0x20) { append(((0x20L or (x and 0x1f)) + 63).toInt().toChar()); x = x shr 5 }
                    append((x + 63).toInt().toChar())
                }
                pLat = lat
                pLng = lng
            }
        }

        private fun haversine(a: DoubleArray, b: DoubleArray): Double {
            val h = sin(Math.toRadians(b[0] - a[0]) / 2).pow(2) +
                cos(Math.toRadians(a[0])) * cos(Math.toRadians(b[0])) * sin(Math.toRadians(b[1] - a[1]) / 2).pow(2)
            return 2 * 6_371_000 * asin(sqrt(h))
        }

        private fun bearing(a: DoubleArray, b: DoubleArray): Double {
            val (la1, lo1, la2, lo2) = listOf(a[0], a[1], b[0], b[1]).map(Math::toRadians)
            val y = sin(lo2 - lo1) * cos(la2)
            val x = cos(la1) * sin(la2) - sin(la1) * cos(la2) * cos(lo2 - lo1)
            return (Math.toDegrees(atan2(y, x)) + 360) % 360
        }

        /** Copies parsed JSON into mutable maps and lists. */
        private fun mut(x: Any?): Any? = when (x) {
            is Map<*, *> -> x.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k as String to mut(v) }
            is List<*> -> x.mapTo(ArrayList()) { mut(it) }
            else -> x
        }

        /** For output: whole Doubles as Longs, Instants as ISO text. */
        private fun norm(x: Any?): Any? = when (x) {
            is Map<*, *> -> x.entries.associateTo(LinkedHashMap<Any?, Any?>()) { (k, v) -> k to norm(v) }
            is List<*> -> x.map(::norm)
            is Double -> if (x % 1.0 == 0.0 && abs(x) < 1e15) x.toLong() else x
            is Instant -> iso(x)
            else -> x
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun Any?.obj() = this as JsonMap
private fun Any?.arr(): List<Any?> = this as? List<Any?> ?: emptyList()
private fun Any?.num() = (this as? Number)?.toDouble()
private fun JsonMap.id() = this["id"].num()!!.toLong()

/** Runs the stand-in by itself until the process is stopped. */
fun main() {
    BackendStub().start()
    Thread.currentThread().join()
}
