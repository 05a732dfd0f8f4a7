/*
 * Route request result: Success holds route data; Unavailable holds a message.
 */
package uy.dalviren.cadete.data.repo

import uy.dalviren.cadete.data.api.dto.NavigationRouteData

sealed class NavigationRouteOutcome {
    data class Success(val data: NavigationRouteData) : NavigationRouteOutcome()
    data class Unavailable(val message: String) : NavigationRouteOutcome()
}
