package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState

private class ConfirmCodDeliveryAction(
    private val viewModel: PodViewModel,
    private val codText: MutableState<String>,
) : () -> Unit {
    /**
     * Empty or non-numeric text sends null; for example "12,5" gives null, while "12.5" gives
     * 12.5.
     */
    override fun invoke() =
        viewModel.confirmDelivery(codText.value.toDoubleOrNull())
}
