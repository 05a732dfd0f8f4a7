/*
 * Click handler that prefills the price field from the shipment's courier pay estimate, then opens
 * the elsewhere dialog.
 */
package uy.dalviren.cadete.ui.detail

import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.data.api.dto.Shipment

internal class ElsewhereClick(
    private val shipment: Shipment,
    private val priceText: MutableState<String>,
    private val showElsewhereDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        // Overwritten on each click, discarding any earlier typed price.
        priceText.value = defaultPriceText(shipment.courierPayEstimate)
        showElsewhereDialog.value = true
    }
}
