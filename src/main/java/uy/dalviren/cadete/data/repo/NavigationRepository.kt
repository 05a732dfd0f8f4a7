/*
 * Requests a route for a shipment from the given position, with optional accuracy, heading and
 * target, and maps the answer to NavigationRouteOutcome. An unsuccessful response, ok not being
 * true, or missing data becomes Unavailable, using the server's message when present and
 * UNAVAILABLE_MESSAGE otherwise.
 */
package uy.dalviren.cadete.data.repo

import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.dto.NavigationRouteFrom
import uy.dalviren.cadete.data.api.dto.NavigationRouteRequestBody

private const val UNAVAILABLE_MESSAGE = "Navegación no disponible, abrí Google Maps"

class NavigationRepository(private val api: ApiService) {

    suspend fun getRoute(
        shipmentId: Long,
        lat: Double,
        lng: Double,
        accuracyM: Double?,
        heading: Double?,
        target: String? = null,
    ): NavigationRouteOutcome {
        return try {
            val payload = NavigationRouteRequestBody(
                shipmentId = shipmentId,
                from = NavigationRouteFrom(lat = lat, lng = lng, accuracyM = accuracyM),
                heading = heading,
                target = target,
            )
            val response = api.navigationRoute(payload)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true && body.data != null) {
                NavigationRouteOutcome.Success(body.data)
            } else {
                NavigationRouteOutcome.Unavailable(body?.error?.message ?: UNAVAILABLE_MESSAGE)
            }
        } catch (_: Exception) {
            NavigationRouteOutcome.Unavailable(UNAVAILABLE_MESSAGE)
        }
    }
}
