/*
 * Stores each edited freight-paid text in shared state, unparsed; ConfirmDeliveryAction parses it
 * when the delivery is confirmed.
 */
package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState

internal class FreightPaidTextChange(
    private val freightPaidText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        freightPaidText.value = text
    }
}
