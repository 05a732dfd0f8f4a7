/*
 * Closes the menu by clearing the shared menuExpanded state that Compose observes.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
    }
}
