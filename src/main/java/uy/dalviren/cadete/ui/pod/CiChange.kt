package uy.dalviren.cadete.ui.pod

internal class CiChange(
    private val viewModel: PodViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Forwards each edit to the view model unchanged.
        viewModel.onCiChanged(p1)
    }
}
