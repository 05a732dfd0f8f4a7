package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.util.parseMoney

internal class ConfirmCodDeliveryAction(
    private val viewModel: PodViewModel,
    private val codText: MutableState<String>,
) : () -> Unit {
    /**
     * Empty or non-numeric text sends null; the amount is read like the freight, so "12,5" gives
     * 12.5.
     */
    override fun invoke() =
        viewModel.confirmDelivery(parseMoney(codText.value))
}
