/*
 * Turns each decoded barcode string into a scan. The arrival time is checked against the shared
 * batch scan state before anything is launched. Each launched handler gets the same item list,
 * message state and context.
 */
package uy.dalviren.cadete.ui.scan

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * Skips codes that [BatchScanState.isDebounced] reports as repeats; any other code is
 * handed to [handleScan] in a new coroutine.
 */
internal class BarcodeCodeListener(
    private val batchScanState: BatchScanState,
    private val scope: CoroutineScope,
    private val itemsState: MutableState<List<Shipment>>,
    private val messageState: MutableState<ScanMessage?>,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(code: String) {
        // The time is read once, when the code arrives, and passed to the debounce check.
        val now = System.currentTimeMillis()
        if (batchScanState.isDebounced(code, now)) return
        // The launch is not awaited, so handleScan calls for different codes may overlap on the
        // same shared states.
        scope.launch {
            handleScan(
                batchScanState,
                itemsState,
                messageState,
                context,
                code,
            )
        }
    }
}
