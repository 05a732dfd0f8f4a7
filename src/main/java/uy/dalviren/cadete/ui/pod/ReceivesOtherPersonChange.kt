/*
 * Stores the receivesOtherPerson choice and sends the step back to DOCUMENT.
 */
package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.util.PodStepLogic

internal class ReceivesOtherPersonChange(
    private val receivesOtherPerson: MutableState<Boolean>,
    private val step: MutableState<PodStepLogic.Step>,
) : (Boolean) -> Unit {
    override fun invoke(receives: Boolean) {
        receivesOtherPerson.value = receives
        // The step is reset for true and false alike.
        step.value = PodStepLogic.Step.DOCUMENT
    }
}
