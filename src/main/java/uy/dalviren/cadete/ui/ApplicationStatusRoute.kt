/*
 * Shows the applicant's status as a navigation destination, with a reapply action that opens the
 * form.
 */
package uy.dalviren.cadete.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uy.dalviren.cadete.ui.applicant.ApplicationStatusScreen

internal class ApplicationStatusRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // With no popUpTo here, the status screen stays below the form until saving the form
        // clears the stack.
        ApplicationStatusScreen(onReapply = {
            navController.navigate("applicant/form")
        })
    }
}
