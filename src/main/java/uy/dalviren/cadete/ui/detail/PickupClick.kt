/*
 * Click handler for a pickup. Supplier pickups open the price dialog with a prefilled price, while
 * other shipments get a fresh location fix in the given scope and report it through sendPickedUp.
 */
package uy.dalviren.cadete.ui.detail

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.util.GeoIntegrity
import uy.dalviren.cadete.util.freshLocationOrNull

internal class PickupClick(
    private val shipment: Shipment,
    private val pickupScope: CoroutineScope,
    private val priceText: MutableState<String>,
    private val showPriceDialog: MutableState<Boolean>,
    private val context: Context,
    private val viewModel: ShipmentDetailViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        // Supplier pickups ask for the price first instead of reporting the pickup directly.
        if (isSupplierPickup(shipment.kind)) {
            priceText.value = defaultPriceText(shipment.courierPayEstimate)
            showPriceDialog.value = true
            return
        }
        // The location lookup and the report run inside this coroutine, not in the click call
        // itself.
        pickupScope.launch {
            val fix = freshLocationOrNull(context)
            // Without a fix, signals and every location argument below are null, yet the pickup is
            // still sent.
            val signals = if (fix != null) GeoIntegrity.signalsFor(context, fix.isMock) else null
            viewModel.sendPickedUp(fix?.lat, fix?.lng, fix?.accuracyM, fix?.ageS, fix?.isMock, signals)
        }
    }
}
