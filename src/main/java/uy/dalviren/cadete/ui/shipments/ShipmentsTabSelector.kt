/*
 * Tab-change callback that stores the chosen index into the shared tab state.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.runtime.MutableIntState

private class ShipmentsTabSelector(private val tab: MutableIntState) : (Int) -> Unit {
    override fun invoke(index: Int) {
        tab.intValue = index
    }
}
