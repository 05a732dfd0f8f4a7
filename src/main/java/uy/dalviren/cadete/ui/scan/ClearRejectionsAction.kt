/*
 * Sets the stored pickup rejections to null before calling onDone, so the rejection display is
 * cleared first.
 */
package uy.dalviren.cadete.ui.scan

import androidx.compose.runtime.MutableState

private class ClearRejectionsAction(
    private val onDone: () -> Unit,
    private val pickupRejectionsState: MutableState<List<String>?>,
) : () -> Unit {
    override fun invoke() {
        pickupRejectionsState.value = null
        onDone()
    }
}
