package uy.dalviren.cadete.ui.reschedule

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uy.dalviren.cadete.ui.common.FullScreenResult
import uy.dalviren.cadete.ui.theme.dsBlue
import uy.dalviren.cadete.util.RescheduleDates
import uy.dalviren.cadete.util.slotLabel

/** Reprogramación de un envío: fecha (hoy a +14 días, Montevideo), franja, motivo y nota. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RescheduleScreen(
    shipmentId: Long,
    onDone: () -> Unit,
    viewModel: RescheduleViewModel = viewModel(factory = RescheduleViewModel.Factory(shipmentId)),
) {
    val done by viewModel.done.collectAsState()
    val error by viewModel.error.collectAsState()
    val today = remember { RescheduleDates.today() }
    // Only days inside the allowed range are offered; tomorrow is preselected.
    val days = remember(today) { (0..RescheduleDates.MAX_DAYS_AHEAD).map { RescheduleDates.addDays(today, it) } }
    var date by remember { mutableStateOf(days[1]) }
    var slot by remember { mutableStateOf<String?>(null) }
    var reason by remember { mutableStateOf<String?>(null) }
    var note by remember { mutableStateOf("") }

    if (done) {
        FullScreenResult(
            color = dsBlue,
            icon = Icons.Filled.DateRange,
            title = "Entrega reprogramada",
            subtitle = "${dayLabel(date, today)} · ${slotLabel(slot)}",
            onFinished = onDone,
        )
        return
    }

    Scaffold(topBar = { TopAppBar(title = { Text("Reprogramar") }) }) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
        ) {
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Nueva fecha", style = MaterialTheme.typography.titleMedium)
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    days.forEach { d -> FilterChip(date == d, { date = d }, label = { Text(dayLabel(d, today)) }) }
                }
                Text("Franja", style = MaterialTheme.typography.titleMedium)
                RESCHEDULE_SLOTS.forEach { (code, label) -> Option(label, slot == code) { slot = code } }
                Text("Motivo", style = MaterialTheme.typography.titleMedium)
                RESCHEDULE_REASONS.forEach { (code, label) -> Option(label, reason == code) { reason = code } }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nota (opcional)") },
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
            Button(
                onClick = { viewModel.submit(date, slot!!, reason!!, note.takeIf { it.isNotBlank() }) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = slot != null && reason != null,
            ) { Text("REPROGRAMAR") }
        }
    }
}

@Composable
private fun Option(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label)
    }
}

/** "Hoy", "Mañana" o dd/MM para una fecha yyyy-MM-dd. */
private fun dayLabel(date: String, today: String): String = when (date) {
    today -> "Hoy"
    RescheduleDates.addDays(today, 1) -> "Mañana"
    else -> "${date.substring(8, 10)}/${date.substring(5, 7)}"
}
