/*
 * Stores each edited COD text in the shared codText state, unparsed, replacing the previous value.
 */
package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.MutableState

internal class CodTextChange(
    private val codText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        codText.value = text
    }
}
