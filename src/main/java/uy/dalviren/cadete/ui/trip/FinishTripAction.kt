/*
 * Confirms finishing the trip by hiding the confirmation first and then asking the view model to
 * finish it.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.runtime.MutableState

internal class FinishTripAction(
    private val viewModel: TripViewModel,
    private val confirmFinish: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmFinish.value = false
        viewModel.finishTrip()
    }
}
