/*
 * Confirms the delivery with null as the first argument, the current guide photo, and the freight
 * text parsed by parseMoney.
 */
package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState
import java.io.File
import uy.dalviren.cadete.util.parseMoney

internal class ConfirmDeliveryAction(
    private val viewModel: PodViewModel,
    private val guidePhoto: MutableState<File?>,
    private val freightPaidText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Both states are read when the action runs, not when it is built.
        viewModel.confirmDelivery(
            null,
            guidePhoto.value,
            parseMoney(freightPaidText.value),
        )
    }
}
