package uy.dalviren.cadete.data.repo

import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import retrofit2.Response
import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.dto.RecipientCheckEnvelope
import uy.dalviren.cadete.data.api.dto.RecipientCheckErrorBody
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.local.PendingAttachmentDao
import uy.dalviren.cadete.data.local.ShipmentDao
import uy.dalviren.cadete.data.local.ShipmentEntity
import uy.dalviren.cadete.prefs.SecurePrefs
import uy.dalviren.cadete.sync.PullLogic
import uy.dalviren.cadete.util.AppMoshi
import uy.dalviren.cadete.util.CiUy
import uy.dalviren.cadete.util.isoMinusSeconds

/**
 * Capa de datos. Observa la cache local (Room, JSON completo tal como lo
 * entrega la API) y convierte cada fila a [Shipment] via Moshi al emitir.
 *
 * [refreshFromServer] hace un pull incremental (server_time +
 * active_shipment_ids), devuelve los envios nuevos y los cancelados segun el
 * diff, y mantiene la cache alineada: upsert de los traidos mas purga de los
 * dados de baja.
 */
class ShipmentRepository(
    private val api: ApiService,
    private val dao: ShipmentDao,
    private val prefs: SecurePrefs,
    private val attachmentDao: PendingAttachmentDao? = null
) {
    // Reusamos la instancia del singleton de AppMoshi.
    internal val shipmentAdapter: JsonAdapter<Shipment> = AppMoshi.instance.adapter(Shipment::class.java)

    /**
     * Stream de la cache como [Shipment]. Cada fila se deserializa desde
     * `cachedJson` (el envio completo tal como lo entrego la API).
     */
    fun observeShipments(): Flow<List<Shipment>> =
        dao.observeAll().map { rows ->
            rows.map { row -> shipmentAdapter.fromJson(row.cachedJson)!! }
        }

    /** Lee un envio de la cache por id. */
    suspend fun getCachedById(id: Long): Shipment? =
        dao.getById(id)?.let { shipmentAdapter.fromJson(it.cachedJson) }

    /** Lista completa de la cache local (snapshot, sin reactividad). Omite las filas que no se pueden leer. */
    suspend fun getAllCached(): List<Shipment> =
        dao.getAll().mapNotNull { row -> runCatching { shipmentAdapter.fromJson(row.cachedJson) }.getOrNull() }

    /**
     * Refleja el estado nuevo en la cache local de forma inmediata, sin
     * esperar al pull. No-op si el envio no esta en cache o si ya esta en ese
     * estado.
     */
    suspend fun markStateLocally(id: Long, state: String) {
        // Going through cacheOne means the pending photo override also applies here, and the row's
        // timestamp is refreshed.
        val envio = getCachedById(id) ?: return
        if (envio.state == state) return
        cacheOne(envio.copy(state = state))
    }

    /**
     * Pull incremental. Devuelve el resultado del diff: los envios nuevos y
     * los que el backend marco como cancelados.
     *
     * [includeDoneHours] es la ventana (horas) de envios ya terminados que se
     * piden al backend.
     *
     * Manda `since=lastSyncServerTime` para pedir solo lo cambiado desde la
     * ultima pasada; `active_shipment_ids` se usa para purgar los dados de
     * baja via [PullLogic.diffNew]. La cache aplica un upsert por id.
     */
    suspend fun refreshFromServer(includeDoneHours: Int = 24): Result<RefreshOutcome> {
        return try {
            // The window is stored in prefs, so it survives across runs; the first pull sends
            // whatever value prefs holds.
            val response = api.shipments(
                includeDoneHours,
                prefs.lastSyncServerTime
            )
            val envelope = response.body()
            val data = envelope?.data

            // Any of the four checks counts as failure; lastSyncServerTime is not advanced either,
            // so the next pull asks for the same window again.
            if (!response.isSuccessful || envelope == null || !envelope.ok || data == null) {
                // Falla funcional => Result.failure. La cache NO se toca.
                Result.failure(Exception(envelope?.error?.message ?: "Error al obtener envíos"))
            } else {
                // Calculamos el diff ANTES de tocar la cache: necesitamos los
                // estados que habia antes; despues purgamos los que hay que borrar.
                val cachedSummaries = dao.getIdsAndStates()
                // The diff needs the states cached before this pull, so this snapshot is read
                // before any delete or upsert below.
                val cachedStates = cachedSummaries.associate { it.id to it.state }
                val diff = PullLogic.diffNew(
                    cachedStates,
                    data.activeIds,
                    data.shipments
                )
                // Skips the delete call when the diff has nothing to remove.
                if (diff.toDeleteIds.isNotEmpty()) {
                    dao.deleteByIds(diff.toDeleteIds)
                }

                // Upsert de lo traido en esta pasada.
                cacheAll(data.shipments)

                // El delta de la proxima corrida parte del reloj del backend de
                // esta vuelta, con un margen de 60s hacia atras.
                prefs.lastSyncServerTime = isoMinusSeconds(data.serverTime, 60)

                // Resolvemos los ids del diff contra la lista traida: el caller
                // recibe los Shipment completos.
                val byId = data.shipments.associateBy { it.id }
                // Ids from the diff that are absent from this response are dropped by mapNotNull,
                // so the outcome only carries shipments present in this pull.
                Result.success(
                    RefreshOutcome(
                        diff.newRequestedIds.mapNotNull { byId[it] },
                        diff.cancelledIds.mapNotNull { byId[it] }
                    )
                )
            }
        } catch (e: Exception) {
            // IO / parseo (offline, timeout, body inesperado) => failure.
            Result.failure(e)
        }
    }

    /**
     * Refresca UN envio via el endpoint de detalle y lo inserta/actualiza en
     * la cache. Devuelve el Shipment fresco, o failure.
     */
    suspend fun refreshOne(id: Long): Result<Shipment> {
        return try {
            val response = api.shipmentDetail(id)
            val envelope = response.body()
            val shipment = envelope?.data
            // Same four checks as the full pull; on failure the cached row stays as it was.
            if (!response.isSuccessful || envelope == null || !envelope.ok || shipment == null) {
                Result.failure(Exception(envelope?.error?.message ?: "Error al obtener el envío"))
            } else {
                cacheOne(shipment)
                Result.success(shipment)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Upsert de los envios en la cache local. */
    suspend fun cacheAll(shipments: List<Shipment>) {
        // Si la foto de guia de un envio ya esta en cola local, no lo volvemos
        // a marcar como pendiente de foto aunque el server todavia lo indique.
        val conGuiaPendiente = shipmentsWithPendingGuidePhoto()
        // Upsert por id: los envios que no llegan en esta lista quedan intactos.
        val entities = shipments.map { envio ->
            toEntity(envio.withoutPendingGuide(conGuiaPendiente))
        }
        // Rows whose ids are not in this list are left unchanged; deletions only happen through
        // the diff in refreshFromServer.
        dao.upsertAll(entities)
    }

    suspend fun cacheOne(shipment: Shipment) {
        val conGuiaPendiente = shipmentsWithPendingGuidePhoto()
        dao.upsert(toEntity(shipment.withoutPendingGuide(conGuiaPendiente)))
    }

    /**
     * This only ever clears needsGuidePhoto; it never sets it back to true.
     */
    private fun Shipment.withoutPendingGuide(conGuiaPendiente: Set<Long>): Shipment =
        if (needsGuidePhoto && id in conGuiaPendiente) copy(needsGuidePhoto = false) else this

    /**
     * With no attachmentDao the set is empty and nothing is overridden. Only attachments of kind
     * "photo_delivery" count.
     */
    private suspend fun shipmentsWithPendingGuidePhoto(): Set<Long> =
        attachmentDao
            ?.getAll()
            .orEmpty()
            .filter { it.kind == "photo_delivery" }
            .map { it.shipmentId }
            .toSet()

    /**
     * Verifica el CI del receptor contra el backend. Es best-effort: ante
     * cualquier error devuelve [RecipientCheckOutcome.Unavailable]; un 429
     * devuelve [RecipientCheckOutcome.RateLimited] con el mensaje del server.
     */
    suspend fun checkRecipient(shipmentId: Long, ci: String): RecipientCheckOutcome = try {
        val response = api.recipientCheck(shipmentId, normalizeCiQuery(ci))
        val data = response.body()?.data
        // A 2xx answer only counts as success when data is present and valid; a 429 can only be
        // reached when the response was not successful.
        if (response.isSuccessful && data != null && data.valid) {
            RecipientCheckOutcome.Success(data)
        } else if (response.code() == 429) {
            // Limite de consultas alcanzado.
            RecipientCheckOutcome.RateLimited(parseErrorMessage(response))
        } else {
            RecipientCheckOutcome.Unavailable
        }
    } catch (e: Exception) {
        RecipientCheckOutcome.Unavailable
    }

    /** Extrae `error.message` del error body de la respuesta. */
    private fun parseErrorMessage(response: Response<RecipientCheckEnvelope>): String? {
        // The error body can be read only once; with no error body the message is null.
        val body = response.errorBody()?.string() ?: return null
        return try {
            AppMoshi.instance.adapter(RecipientCheckErrorBody::class.java).fromJson(body)?.error?.message
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Resuelve un [Shipment] a partir de un codigo escaneado, contra la cache
     * local (sin red):
     *  1. si el codigo trae token de seguimiento, por el token del `trackingUrl`,
     *  2. si no, por numero de guia (`name`) exacto,
     *  3. o por id numerico crudo del codigo.
     * Devuelve null si no hay match.
     */
    suspend fun findByScannedCode(code: String): Shipment? {
        val trimmed = code.trim()

        // 1. codigo con token de seguimiento => acotamos por substring en el
        //    JSON cacheado y confirmamos comparando el token del trackingUrl.
        ScannedCode.trackingToken(trimmed)?.let { token ->
            return dao.findByCachedJsonLike("%/logistics/track/$token%")
                .mapNotNull { row -> shipmentAdapter.fromJson(row.cachedJson) }
                .firstOrNull { ScannedCode.trackingToken(it.trackingUrl.orEmpty()) == token }
        }

        // 2. el codigo escaneado ES el numero de guia.
        dao.getByName(trimmed)?.let { return shipmentAdapter.fromJson(it.cachedJson) }

        // 3. id numerico crudo.
        trimmed.toLongOrNull()?.let { id ->
            dao.getById(id)?.let { return shipmentAdapter.fromJson(it.cachedJson) }
        }

        return null
    }

    /**
     * The timestamp is the local write time, so every upsert, including refetches of unchanged
     * shipments, renews it.
     */
    private fun toEntity(shipment: Shipment): ShipmentEntity =
        ShipmentEntity(
            shipment.id,
            shipment.name,
            shipment.state,
            shipmentAdapter
                .toJson(shipment),
            System.currentTimeMillis(),
            shipment.routeSequence
        )

    companion object {
        /** Convierte el CI ingresado por el cadete al string que va como query param. */
        fun normalizeCiQuery(ci: String): String = CiUy.normalize(ci)
    }
}
