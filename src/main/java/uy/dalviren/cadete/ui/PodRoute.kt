/*
 * Shows one shipment's pod screen as a navigation destination: it reads the shipment id from the
 * route and routes the back, incident and reschedule actions.
 */
package uy.dalviren.cadete.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uy.dalviren.cadete.ui.pod.PodScreen

internal class PodRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Without a numeric id, the composable returns before drawing anything.
        val shipmentId = backStackEntry.arguments?.getString("id")?.toLongOrNull() ?: return
        // Back pops to the "trip" entry and keeps it (inclusive is false). Incident and reschedule
        // push new routes that carry the shipment id.
        PodScreen(
            shipmentId = shipmentId,
            onBack = { navController.popBackStack("trip", false) },
            onIncident = { id -> navController.navigate("failed/$id") },
            onReschedule = { id -> navController.navigate("reschedule/$id") }
        )
    }
}
