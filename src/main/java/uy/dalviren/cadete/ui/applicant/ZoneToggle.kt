package uy.dalviren.cadete.ui.applicant

import androidx.compose.runtime.State

/** Agrega o quita una zona individual de la lista de zonas seleccionadas. */
private class ZoneToggle(
    private val viewModel: ApplicationFormViewModel,
    private val formState: State<ApplicationForm>,
) : (Long, Boolean) -> Unit {
    override fun invoke(id: Long, checked: Boolean) {
        val current = formState.value.zoneIds
        // Checked adds the id and unchecked removes it, building a new collection rather than
        // mutating current.
        val newIds = if (checked) current + id else current - id
        viewModel.update(formState.value.copy(zoneIds = newIds))
    }
}
