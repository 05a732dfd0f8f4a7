/*
 * Clears menuExpanded and then runs the account callback, so the menu is already closed when
 * navigation begins.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.runtime.MutableState

internal class MenuOpenAccountAction(
    private val onOpenAccount: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        onOpenAccount()
    }
}
