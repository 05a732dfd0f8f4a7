/*
 * Toggles a whole zone group: ZoneSelection.toggleGroup combines the current selection with the
 * group's zone ids, and the result replaces only zoneIds in the form.
 */
package uy.dalviren.cadete.ui.applicant

import androidx.compose.runtime.State
import uy.dalviren.cadete.data.api.dto.ZoneGroup
import uy.dalviren.cadete.util.ZoneSelection

/** Alterna la selección de todas las zonas de un grupo. */
private class ZoneGroupToggle(
    private val viewModel: ApplicationFormViewModel,
    private val formState: State<ApplicationForm>,
) : (ZoneGroup) -> Unit {
    override fun invoke(group: ZoneGroup) {
        val zoneIds = ZoneSelection.toggleGroup(
            formState.value.zoneIds,
            group.zones.map { it.id },
        )
        // Reading formState again here means every other field keeps its latest value.
        viewModel.update(formState.value.copy(zoneIds = zoneIds))
    }
}
