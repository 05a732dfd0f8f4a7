/*
 * Renders three Compose selectors: zones grouped by department, as chips or as checkboxes, and
 * vehicles as chips. None of them keeps state. Each reads the current selection from its
 * parameters and reports taps through a callback, so nothing changes on screen until the caller
 * updates `selectedIds` or `selected` and recomposes. Department chips get their all, some or none
 * look from `ZoneSelection.groupSelectionState`.
 */
package uy.dalviren.cadete.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uy.dalviren.cadete.data.api.dto.ZoneGroup
import uy.dalviren.cadete.util.GroupSelectionState
import uy.dalviren.cadete.util.ZoneSelection

/**
 * Chips por departamento: tocar uno marca o desmarca todas sus zonas.
 * [selectedIds] contiene ids de zona; el estado de cada departamento (todo/parcial/nada) se deriva de ellos.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun DepartmentZoneChips(
    zoneGroups: List<ZoneGroup>,
    selectedIds: List<Long>,
    onToggleGroup: (ZoneGroup) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            "Tocá un departamento para marcar o desmarcar todas sus zonas",
            style = MaterialTheme.typography.bodySmall,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            zoneGroups.forEach { group ->
                val zoneIds = group.zones.map { it.id }
                // The chip's selected flag and icon come from this state, while the count below is
                // computed on its own, so the two agree only as far as that function does.
                val state = ZoneSelection.groupSelectionState(zoneIds, selectedIds)
                val total = zoneIds.size
                // `in` on a List is a linear scan, so the cost grows with group size times
                // selection size. For example, zones 1, 2, 3 with selectedIds [2, 5] give the
                // label "Name 1/3", and a duplicate zone id is counted twice.
                val count = zoneIds.count { it in selectedIds }
                // Only ALL shows the chip as selected. A partly selected group stays unselected
                // and is told apart only by its leading icon.
                FilterChip(
                    selected = state == GroupSelectionState.ALL,
                    onClick = { onToggleGroup(group) },
                    label = {
                        Text("${group.name} $count/$total")
                    },
                    leadingIcon = when (state) {
                        // The outer braces are the `when` branch and the inner braces are the
                        // composable lambda that `leadingIcon` expects.
                        GroupSelectionState.ALL -> {
                            {
                                Icon(
                                    Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                )
                            }
                        }
                        GroupSelectionState.SOME -> {
                            {
                                Icon(
                                    Icons.Default.Remove,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                )
                            }
                        }
                        // With no selected zones the chip shows no leading icon at all.
                        GroupSelectionState.NONE -> null
                    },
                )
            }
        }
    }
}

/** Lista de checkboxes por zona, agrupadas bajo el nombre de su departamento. */
@Composable
fun ZoneGroupChecklist(
    zoneGroups: List<ZoneGroup>,
    selectedIds: List<Long>,
    onToggle: (zoneId: Long, checked: Boolean) -> Unit,
) {
    // The heading, rows and checkboxes are emitted straight into the caller's layout, with no
    // wrapping container, so the caller's layout decides how they stack.
    zoneGroups.forEach { group ->
        Text(group.name, style = MaterialTheme.typography.titleSmall)
        group.zones.forEach { zone ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox passes on the new checked value. It shows that value only after the
                // caller adds the zone id to `selectedIds` or removes it.
                Checkbox(
                    checked = zone.id in selectedIds,
                    onCheckedChange = { checked -> onToggle(zone.id, checked) },
                )
                // A null label falls back to the zone name.
                Text(zone.label ?: zone.name)
            }
        }
    }
}

/** Cada vehículo es [clave, etiqueta]; sin clave se omite y sin etiqueta se muestra la clave. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VehicleSelector(
    vehicles: List<List<String>>,
    selected: String?,
    onSelect: (String) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        vehicles.forEach { vehicle ->
            val key = vehicle.getOrNull(0)
            if (key != null) {
                val label = vehicle.getOrNull(1) ?: key
                // When `selected` is null, no chip matches, so none appears selected.
                FilterChip(
                    selected = selected == key,
                    onClick = { onSelect(key) },
                    label = { Text(label) },
                )
            }
        }
    }
}
