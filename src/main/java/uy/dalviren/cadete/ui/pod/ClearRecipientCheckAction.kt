/*
 * Lets the screen clear the recipient check on the view model, taking no arguments.
 */
package uy.dalviren.cadete.ui.pod

internal class ClearRecipientCheckAction(
    private val viewModel: PodViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.clearRecipientCheck()
}
