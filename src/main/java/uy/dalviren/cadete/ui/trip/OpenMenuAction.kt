/*
 * Expands the menu by setting the shared menuExpanded state to true; CloseMenuAction reverses
 * this.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = true
    }
}
