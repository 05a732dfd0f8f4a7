/*
 * Click handler that sets the shared sheet state to DROPOFF, replacing any sheet already open.
 */
package uy.dalviren.cadete.ui.detail

import androidx.compose.runtime.MutableState

internal class OpenDropoffSheet(private val activeSheet: MutableState<StopSheetKind?>) : Function0<Unit> {
    override operator fun invoke() {
        activeSheet.value = StopSheetKind.DROPOFF
    }
}
