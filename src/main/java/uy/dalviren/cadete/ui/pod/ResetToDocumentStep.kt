package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.util.PodStepLogic

/** Limpia el destinatario ya resuelto y vuelve al paso del documento. */
internal class ResetToDocumentStep(
    private val viewModel: PodViewModel,
    private val step: MutableState<PodStepLogic.Step>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first so the document step does not start with a stale recipient.
        viewModel.clearRecipient()
        step.value = PodStepLogic.Step.DOCUMENT
    }
}
