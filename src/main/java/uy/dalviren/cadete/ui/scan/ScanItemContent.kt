package uy.dalviren.cadete.ui.scan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uy.dalviren.cadete.data.api.dto.Shipment

/** Renders the scanned shipment at the given list index. */
class ScanItemContent(
    private val items: List<Shipment>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // items must be the list the lazy list was sized from, or index may fall outside it.
        val shipment = items[index]
        ScannedRow(shipment)
    }
}
