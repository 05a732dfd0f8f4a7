/*
 * Compose screen that lists the courier's shipments in three tabs and keeps them fresh: the view
 * model's state drives every list, and both resuming the screen and pulling down call
 * viewModel.refresh(). Cards report taps upward; a tap on an address stores a label and stop in
 * mapStop, which opens a map dialog until it is cleared. Sync alerts from the view model are shown
 * one at a time as snackbars and then dismissed by id. The same state also feeds ClosedShiftSheet
 * after the list.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uy.dalviren.cadete.data.api.dto.ShiftSummary
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop
import uy.dalviren.cadete.ui.common.MiniMapView
import uy.dalviren.cadete.ui.common.RefreshOnResume
import uy.dalviren.cadete.ui.theme.dsOrange
import uy.dalviren.cadete.ui.theme.dsRed
import uy.dalviren.cadete.ui.theme.dsTopAppBarColors
import uy.dalviren.cadete.util.DeadlineColor
import uy.dalviren.cadete.util.DeadlineDisplay
import uy.dalviren.cadete.util.formatMoney
import uy.dalviren.cadete.util.kindLabel
import uy.dalviren.cadete.util.shipmentWhoLabel
import uy.dalviren.cadete.util.slotLabel
import uy.dalviren.cadete.util.stateColor
import uy.dalviren.cadete.util.stateLabel

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun ShipmentsScreen(
    onOpenShipment: (Long) -> Unit,
    onScan: () -> Unit,
    onBack: () -> Unit = {},
    viewModel: ShipmentsViewModel = viewModel()
) {
    // Every new emission recomposes the screen, and with it the tab lists, the refresh indicator
    // and the closed-shift value.
    val state by viewModel.state.collectAsState()
    RefreshOnResume { viewModel.refresh() }
    // The empty initial list means no snackbar can start before the alerts flow first emits.
    val alerts by viewModel.alerts.collectAsState(initial = emptyList())
    // Holds the tab index 0, 1 or 2. It uses remember, not rememberSaveable, so it goes back to 0
    // whenever the screen is recreated, for example on a configuration change.
    var tab by remember { mutableIntStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    // Ubicación expandida de retiro o entrega de un envío (null = cerrado).
    var mapStop by remember { mutableStateOf<Pair<String, Stop>?>(null) }
    // mapStop is set only by the card callback below. Closing the dialog sets it back to null,
    // which removes the dialog on the next recomposition.
    mapStop?.let { (label, stop) ->
        StopLocationDialog(label, stop) { mapStop = null }
    }
    // The pull state and the indicator read the same refreshing flag, so the spinner stays up
    // until the view model clears it.
    val pullState = rememberPullRefreshState(refreshing = state.refreshing, onRefresh = { viewModel.refresh() })

    // Muestra la primera alerta de sincronización y luego la descarta.
    LaunchedEffect(alerts) {
        // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
        // alert dismissed. If the alerts list changes first, the effect restarts and the pending
        // dismissAlert for the old alert never runs.
        alerts.firstOrNull()?.let { alert ->
            snackbar.showSnackbar(alert.message)
            viewModel.dismissAlert(alert.id)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ShipmentsTitle() },
                navigationIcon = { ShipmentsScreenNavigationIcon(onBack) },
                actions = { ShipmentsScreenActions(onScan, state) },
                colors = dsTopAppBarColors()
            )
        },
        snackbarHost = { SnackbarHost(snackbar) { Snackbar(it) } }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).pullRefresh(pullState)) {
            Column(Modifier.fillMaxSize()) {
                ShipmentsTabs(
                    selected = tab,
                    onSelect = { tab = it }
                )
                // The index order must match the tab titles in ShipmentsTabs. The else branch
                // covers index 2 and any other value.
                val list = when (tab) {
                    0 -> state.active
                    1 -> state.done
                    else -> state.rescheduled
                }
                LazyColumn(Modifier.fillMaxSize()) {
                    // The stop callback only records which stop to show. The dialog itself is
                    // composed above, at the top of this function.
                    shipmentItems(list, onOpenShipment, { label, stop -> mapStop = label to stop })
                }
            }
            // Declared after the Column inside the same Box, so it is drawn on top of the list,
            // centred at the top edge.
            PullRefreshIndicator(
                refreshing = state.refreshing,
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }

    ClosedShiftSheet(state.closedShift, viewModel)
}

// Resumen informativo al cerrar la jornada.
@Composable
internal fun ShiftSheet(summary: ShiftSummary?, onDismiss: () -> Unit) {
    // The summary stays on screen until closedShift becomes null. Both the dismiss request and the
    // button go through onDismiss.
    if (summary != null) {
        // Shown only while summary is non-null. It does not clear anything itself and relies on
        // the caller's onDismiss to null the summary.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onDismiss) {
                    ShiftSummaryConfirmLabel()
                }
            },
            title = { ShiftSummaryTitle() },
            text = {
                Column {
                    // Missing counts and distance print as zero, so a null distanceKm reads "Km
                    // recorridos: 0.0" rather than "null".
                    Text("Km recorridos: ${summary.distanceKm ?: 0.0}")
                    Text("Entregados: ${summary.deliveredCount ?: 0}")
                    Text("Fallidos: ${summary.failedCount ?: 0}")
                    Text("Ganancia: ${formatMoney(summary.courierPayTotal, summary.currency)}")
                }
            }
        )
    }
}

/** Diálogo con la dirección y el mapa de una parada. */
@Composable
private fun StopLocationDialog(label: String, stop: Stop, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { StopLocationCloseLabel() }
        },
        title = { Text(listOfNotNull(label, stop.name?.takeIf { it.isNotBlank() }).joinToString(": ")) },
        text = {
            Column {
                // The street and street2 are joined with a space and trimmed, then joined to the
                // city, with blank parts dropped. For example, "Av. Italia", null, "Montevideo"
                // gives "Av. Italia, Montevideo", and all nulls give an empty string.
                val address = listOf(
                    "${stop.street.orEmpty()} ${stop.street2.orEmpty()}".trim(),
                    stop.city.orEmpty(),
                ).filter { it.isNotBlank() }.joinToString(", ")
                Text(address)
                val lat = stop.lat
                val lng = stop.lng
                // Copying to locals lets the null check smart-cast both coordinates to non-null
                // for MiniMapView. If either coordinate is missing, a text notice replaces the
                // map.
                if (lat != null && lng != null) {
                    // A fixed 320 dp height gives the interactive map a bounded size inside the
                    // dialog.
                    Box(Modifier.padding(top = 8.dp).fillMaxWidth().height(320.dp)) {
                        MiniMapView(lat, lng, Modifier.fillMaxSize(), interactive = true)
                    }
                } else {
                    Text(text = "Sin ubicación en el mapa.", modifier = Modifier.padding(top = 8.dp))
                }
            }
        },
    )
}

/**
 * Renders one pickup or dropoff block: a title, an address line and an optional deadline note.
 * lateColor defaults to Unspecified, so the note keeps the inherited text colour unless the caller
 * passes one.
 */
@Composable
private fun StopLine(
    label: String,
    stop: Stop,
    lateSuffix: String?,
    lateColor: Color = Color.Unspecified,
    onShowLocation: () -> Unit
) {
    Column(Modifier.padding(top = 6.dp)) {
        Text(
            listOfNotNull(label, stop.name?.takeIf { it.isNotBlank() }).joinToString(": "),
            style = MaterialTheme.typography.labelLarge
        )
        val line = listOf("${stop.street.orEmpty()} ${stop.street2.orEmpty()}".trim(), stop.city.orEmpty())
            .filter { it.isNotBlank() }.joinToString(", ")
        // A blank address is not drawn at all, so a stop with no street and no city offers no way
        // to open the map dialog.
        if (line.isNotBlank()) {
            Text("📍 $line",
                modifier = Modifier.clickable(onClick = onShowLocation),
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline)
        }
        if (lateSuffix != null) Text(lateSuffix, color = lateColor)
    }
}

/**
 * Renders one list entry with its state, its stops and any amount to collect. Tapping the card
 * calls onClick, while tapping an address calls onShowStop with the label and the stop.
 */
@Composable
internal fun ShipmentCard(
    shipment: Shipment,
    onClick: () -> Unit,
    onShowStop: (String, Stop) -> Unit
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors()
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(shipment.name, style = MaterialTheme.typography.titleMedium)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only the exact state string "requested" gets the "Nuevo" badge, placed
                    // before the state label.
                    if (shipment.state == "requested") {
                        Badge(
                            modifier = Modifier.padding(end = 8.dp),
                            containerColor = dsOrange
                        ) {
                            Text("Nuevo")
                        }
                    }
                    Text(
                        stateLabel(shipment.state),
                        color = stateColor(shipment.state),
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
            Text(kindLabel(shipment.kind))
            shipmentWhoLabel(shipment)?.let { who ->
                Text(who, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            }
            // The pickup note uses the default colour. It is shown only when scheduledLabel is
            // non-null.
            StopLine("Retiro", shipment.pickup, shipment.scheduledLabel?.let { "Retirar: $it" },
                onShowLocation = { onShowStop("Retiro", shipment.pickup) })
            // Color por plazo restante hasta el deadline.
            val deadlineColor = when (DeadlineDisplay.colorFor(shipment.deadlineTs, shipment.lateRisk)) {
                // Maps the deadline classification to theme colours. NONE falls back to onSurface,
                // so the dropoff note then looks like normal text.
                DeadlineColor.RED -> dsRed
                DeadlineColor.ORANGE -> dsOrange
                DeadlineColor.NONE -> MaterialTheme.colorScheme.onSurface
            }
            StopLine("Entrega", shipment.dropoff, shipment.deadlineLabel?.let { "Entregar antes de: $it" }, deadlineColor,
                onShowLocation = { onShowStop("Entrega", shipment.dropoff) })
            // Rescheduled shipments also show their new date and slot, plus a custody warning when
            // hasCustody is true.
            if (shipment.state == "rescheduled") {
                // A null scheduledDate leaves only the dash and the slot label, as in " — "
                // followed by the slot text.
                Text("${shipment.scheduledDate ?: ""} — ${slotLabel(shipment.rescheduleSlot)}")
                if (shipment.hasCustody) {
                    Text(
                        "Lo tenés vos",
                        color = dsOrange,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
            // A null amount counts as 0.0, and only a strictly positive amount shows the collect
            // line, so zero and negative values are hidden.
            val cobrar = shipment.codAmount ?: 0.0
            if (cobrar > 0.0) {
                Text(
                    "Cobrar: ${formatMoney(cobrar, shipment.currency)}",
                    color = dsOrange,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}

/**
 * The tabs report only their index. The caller keeps the selection and maps each index to a list.
 */
@Composable
fun ShipmentsTabs(selected: Int, onSelect: (Int) -> Unit) {
    TabRow(selectedTabIndex = selected) {
        listOf("Pendientes", "Terminados", "Reprogramados").forEachIndexed { idx, title ->
            Tab(selected = selected == idx, onClick = { onSelect(idx) }, text = { Text(title) })
        }
    }
}

@Composable
private fun ShipmentsTitle() = Text("Mis envíos")

@Composable
private fun ShiftSummaryTitle() = Text("Resumen del turno")

@Composable
private fun ShiftSummaryConfirmLabel() = Text("Aceptar")

@Composable
private fun StopLocationCloseLabel() = Text("Cerrar")
