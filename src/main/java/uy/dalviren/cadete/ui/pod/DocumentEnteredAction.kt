/*
 * Handles an entered document by recording it on the view model, then moving the flow on through
 * advanceAfterRecipient. The shipment, step, distance warning, location status and mock-block
 * states are passed along as shared states rather than as values, so that call works with whatever
 * they hold at that moment.
 */
package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.util.PodStepLogic

/** Registra el documento ingresado y avanza al paso siguiente; sin envío cargado
 *  se asume que el documento es requerido.
 */
internal class DocumentEnteredAction(
    private val viewModel: PodViewModel,
    private val shipment: State<Shipment?>,
    private val step: MutableState<PodStepLogic.Step>,
    private val distanceWarning: State<PodViewModel.DistanceWarning?>,
    private val locationStatus: State<PodLocationTracker.Status>,
    private val mockBlocked: State<Boolean>,
) : (String, Boolean) -> Unit {
    override fun invoke(document: String, isOtherDocument: Boolean) {
        // Recording comes first, so advanceAfterRecipient runs against a view model that has
        // already received the document.
        viewModel.onDocumentEntered(document, isOtherDocument)
        // The shipment is read at call time, and its requiresDocument flag is what goes in as
        // recipientIsConsignee.
        advanceAfterRecipient(
            viewModel = viewModel,
            shipment = shipment,
            step = step,
            distanceWarning = distanceWarning,
            locationStatus = locationStatus,
            mockBlocked = mockBlocked,
            recipientIsConsignee = shipment.value?.requiresDocument ?: true,
        )
    }
}
