/*
 * Shows the application form as a navigation destination and moves to the status screen once the
 * form is saved.
 */
package uy.dalviren.cadete.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uy.dalviren.cadete.ui.applicant.ApplicationFormScreen

internal class ApplicantFormRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        ApplicationFormScreen(onSaved = {
            navController.navigate("applicant/status") {
                // popUpTo(0) clears the whole back stack, so pressing back on the status screen
                // cannot return to the form.
                popUpTo(0)
            }
        })
    }
}
