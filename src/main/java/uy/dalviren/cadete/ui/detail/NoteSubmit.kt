/*
 * Submit handler that sends the text as a "note" event, with a prefix that depends on whether the
 * stop is a pickup.
 */
package uy.dalviren.cadete.ui.detail

import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.util.StopSheetLogic

internal class NoteSubmit(
    private val viewModel: ShipmentDetailViewModel,
    private val isPickup: Boolean,
    private val activeSheet: MutableState<StopSheetKind?>,
) : Function1<String, Unit> {
    override operator fun invoke(text: String) {
        viewModel.sendEvent("note", StopSheetLogic.notePrefix(isPickup) + text)
        // Clearing the shared sheet state closes whichever stop sheet was open.
        activeSheet.value = null
    }
}
