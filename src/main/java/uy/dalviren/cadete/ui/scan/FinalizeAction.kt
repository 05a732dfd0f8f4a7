package uy.dalviren.cadete.ui.scan

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * An empty result from [markAsPickedUp] is the success case: a toast is shown and [onDone]
 * is called. Otherwise the returned rejections are stored for display.
 */
private class FinalizeAction(
    private val scope: CoroutineScope,
    private val stageState: MutableState<ScanStage>,
    private val context: Context,
    private val onDone: () -> Unit,
    private val itemsState: MutableState<List<Shipment>>,
    private val pickupRejectionsState: MutableState<List<String>?>,
) : () -> Unit {
    override fun invoke() {
        // FINALIZING is set before the coroutine starts, so the stage changes before
        // markAsPickedUp returns.
        stageState.value = ScanStage.FINALIZING
        scope.launch {
            // Read once, so the list sent is the one present when finalizing began.
            val itemsSnapshot = itemsState.value
            val rejections = markAsPickedUp(context, itemsSnapshot)
            if (rejections.isEmpty()) {
                Toast.makeText(
                    context,
                    "${itemsState.value.size} envíos marcados como retirados",
                    Toast.LENGTH_LONG,
                ).show()
                onDone()
            } else {
                // The stage is left at FINALIZING here; the stored rejections hold the outcome.
                pickupRejectionsState.value = rejections
            }
        }
    }
}
