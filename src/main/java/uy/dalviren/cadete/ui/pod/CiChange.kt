/*
 * Passes each CI text change straight to the view model's onCiChanged, keeping nothing itself.
 */
package uy.dalviren.cadete.ui.pod

internal class CiChange(
    private val viewModel: PodViewModel,
) : (String) -> Unit {
    override fun invoke(ci: String) {
        viewModel.onCiChanged(ci)
    }
}
