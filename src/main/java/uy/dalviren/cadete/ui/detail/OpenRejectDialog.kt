/*
 * Click handler that sets the shared flag showing the reject dialog to true.
 */
package uy.dalviren.cadete.ui.detail

import androidx.compose.runtime.MutableState

internal class OpenRejectDialog(private val showRejectDialog: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        showRejectDialog.value = true
    }
}
