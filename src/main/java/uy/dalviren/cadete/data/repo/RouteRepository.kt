package uy.dalviren.cadete.data.repo

import retrofit2.Response
import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.dto.OptimizeRequestBody
import uy.dalviren.cadete.data.api.dto.RouteData
import uy.dalviren.cadete.data.api.dto.RouteEnvelope
import uy.dalviren.cadete.data.api.dto.RouteOrderRequestBody
import uy.dalviren.cadete.data.local.ShipmentDao

/**
 * Ruta optimizada del dia.
 *
 * `getRoute()` lee la ruta.
 * `optimize()` la (re)calcula desde el origen indicado.
 * `setOrder()` reordena manualmente.
 *
 * Las tres devuelven la MISMA [RouteData]. Ademas, al volver cualquiera de ellas, se
 * vuelca el `routeSequence` de cada parada a la tabla `shipments` local.
 * La secuencia NO se "inventa": solo se persiste lo que devolvio el backend.
 */
class RouteRepository(
    private val api: ApiService,
    private val dao: ShipmentDao,
) {
    suspend fun getRoute(): Result<RouteData> = call { api.route() }

    suspend fun optimize(lat: Double?, lng: Double?): Result<RouteData> =
        call { api.optimizeRoute(OptimizeRequestBody(lat, lng)) }

    suspend fun setOrder(shipmentIds: List<Long>): Result<RouteData> =
        call { api.setRouteOrder(RouteOrderRequestBody(shipmentIds)) }

    /**
     * Wraps all three calls: any thrown exception, including one from the DAO writes, becomes
     * Result.failure instead of propagating.
     */
    private suspend fun call(request: suspend () -> Response<RouteEnvelope>): Result<RouteData> =
        try {
            val response = request()
            val envelope = response.body()
            // Any of these four conditions fails the call; the backend's error message is
            // preferred over the generic one.
            if (!response.isSuccessful || envelope == null || !envelope.ok || envelope.data == null) {
                Result.failure(Exception(envelope?.error?.message ?: "No se pudo obtener la ruta"))
            } else {
                val data = envelope.data
                // Sequences are persisted before success is returned; if one update throws,
                // earlier stops stay written and the result is a failure.
                data.stops.forEach { stop ->
                    dao.updateRouteSequence(stop.shipmentId, stop.routeSequence)
                }
                Result.success(data)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
}
