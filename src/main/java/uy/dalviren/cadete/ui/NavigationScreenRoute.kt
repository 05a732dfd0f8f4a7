package uy.dalviren.cadete.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uy.dalviren.cadete.ui.nav.NavigationScreen

internal class NavigationScreenRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric id renders nothing, so no screen opens for a shipment that cannot
        // be identified.
        val shipmentId = backStackEntry.arguments?.getString("id")?.toLongOrNull() ?: return
        // The target may be null (dropoff); "pickup" navigates to the pickup.
        val targetRouteName = backStackEntry.arguments?.getString("target")
        NavigationScreen(
            shipmentId = shipmentId,
            onExit = navigationOnBack(navController),
            onArrived = { id -> navController.navigate("pod/$id") },
            target = targetRouteName
        )
    }
}

internal fun navigationOnBack(navController: NavHostController): () -> Unit = { navController.popBackStack() }
