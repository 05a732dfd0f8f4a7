/*
 * Renders the shipment at index i of items as a single scanned row.
 */
package uy.dalviren.cadete.ui.scan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uy.dalviren.cadete.data.api.dto.Shipment

@Composable
internal fun ScannedItem(scope: LazyItemScope, i: Int, items: List<Shipment>) {
    // i must be a valid index into items, or this lookup throws.
    ScannedRow(items[i])
}
