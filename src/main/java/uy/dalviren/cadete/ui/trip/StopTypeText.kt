/*
 * Renders a small green label naming the stop type of one shipment.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.ui.theme.dsGreenDark

/**
 * Etiqueta del tipo de parada, decidida por TripLogic.stopTypeLabel.
 */
internal class StopTypeText(private val shipment: Shipment) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The label is computed from the shipment on each recomposition; the labelSmall style and
        // 8 by 2 dp padding give it a compact tag look.
        Text(
            text = TripLogic.stopTypeLabel(shipment),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelSmall,
            color = dsGreenDark,
        )
    }

}
