package uy.dalviren.cadete.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uy.dalviren.cadete.ui.nav.NavigationScreen

internal class DetailRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric id renders nothing, so no screen opens for a trip that cannot
        // be identified.
        val tripId = backStackEntry.arguments?.getString("id")?.toLongOrNull() ?: return
        // The target may be null; it is passed on as the route to start at.
        val targetRouteName = backStackEntry.arguments?.getString("target")
        NavigationScreen(
            tripId = tripId,
            onBack = detailOnBack(navController),
            onNavigateToDetail = { id -> navController.navigate("detail/$id") },
            startAtRouteName = targetRouteName
        )
    }
}
