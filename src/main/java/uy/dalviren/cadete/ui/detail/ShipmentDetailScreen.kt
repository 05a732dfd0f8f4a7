/*
 * Renders one shipment from ShipmentDetailViewModel's state in a detail tab and a history tab, and
 * drives its state changes. The buttons offered depend on shipment.state, and each one calls the
 * view model or a navigation callback. The composable owns the local state for the open stop
 * sheet, the shared price text and the three dialog flags, and passes it to the click helpers. The
 * sheets and dialogs are drawn after the Scaffold and only when a shipment is loaded. Pickups
 * confirmed through the price dialog read a fresh location and integrity signals before calling
 * sendPickedUp.
 */
package uy.dalviren.cadete.ui.detail

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.ShipmentEvent
import uy.dalviren.cadete.data.api.dto.Stop
import uy.dalviren.cadete.ui.common.LocationFixBanner
import uy.dalviren.cadete.ui.common.RejectedActionDialog
import uy.dalviren.cadete.ui.theme.dsTopAppBarColors
import uy.dalviren.cadete.util.GeoIntegrity
import uy.dalviren.cadete.util.StopSheetLogic
import uy.dalviren.cadete.util.eventTypeLabel
import uy.dalviren.cadete.util.formatEventTime
import uy.dalviren.cadete.util.formatMoney
import uy.dalviren.cadete.util.freshLocationOrNull
import uy.dalviren.cadete.util.kindLabel
import uy.dalviren.cadete.util.shipmentWhoLabel
import uy.dalviren.cadete.util.stateColor
import uy.dalviren.cadete.util.stateLabel

/** Texto inicial del diálogo de precio: la estimación sin decimales sobrantes, vacío si no hay. */
internal fun defaultPriceText(estimate: Double?): String = when {
    // Whole numbers drop the decimal part, e.g. 350.0 gives "350" while 350.5 gives "350.5"; no
    // estimate leaves the field empty.
    estimate == null -> ""
    estimate % 1.0 == 0.0 -> estimate.toLong().toString()
    else -> estimate.toString()
}

/** Retiro en proveedor: al retirar, el cadete declara el precio. */
internal fun isSupplierPickup(kind: String): Boolean = kind == "supplier_pickup"

/** Acepta coma o punto decimal; un texto que no es número se envía como null. */
private fun parsePrice(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()

/**
 * Joins the non-blank parts in order, e.g. street "Calle A 12", a blank street2 and city
 * "Canelones" give "Calle A 12, Canelones"; with no parts it returns an empty string.
 */
private fun stopAddress(stop: Stop): String =
    listOfNotNull(stop.street, stop.street2, stop.city).filter { it.isNotBlank() }.joinToString(", ")

/**
 * Una página del detalle: pestañas Detalle/Historial, los botones que permite el estado del envío,
 * las hojas de retiro/entrega con notas y los diálogos de precio, "ya retiré" y rechazo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShipmentDetailScreen(
    shipmentId: Long,
    onBack: () -> Unit,
    onGoToPod: (Long) -> Unit,
    onGoToFailed: (Long) -> Unit,
    onGoToReschedule: (Long, String?) -> Unit,
    onNavigateStop: (Long, String?) -> Unit,
    viewModel: ShipmentDetailViewModel,
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Tied to this composition: pickup coroutines launched from it are cancelled if the screen
    // leaves composition.
    val pickupScope = rememberCoroutineScope()
    // 0 is the detail tab; any other index shows the history.
    val tabIndex = remember { mutableStateOf(0) }
    // null means no stop sheet is open; PICKUP shows the pickup stop and any other kind the
    // dropoff.
    val activeSheet = remember { mutableStateOf<StopSheetKind?>(null) }
    // One price text serves both price dialogs; the click helpers receive it along with the dialog
    // flags.
    val priceText = remember { mutableStateOf("") }
    val showPriceDialog = remember { mutableStateOf(false) }
    val showElsewhereDialog = remember { mutableStateOf(false) }
    val showRejectDialog = remember { mutableStateOf(false) }
    // May be null while loading or when neither cache nor server returned it; everything past the
    // header depends on it.
    val shipment = state.shipment

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(shipment?.name ?: "Envío") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás")
                    }
                },
                colors = dsTopAppBarColors(),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Sin caché ni respuesta del servidor: progreso mientras carga, si no el error.
            if (shipment == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (state.loading) CircularProgressIndicator() else Text(state.error ?: "No se encontró el envío $shipmentId")
                }
                // Stops the column here so the tabs and actions never see a null shipment.
                return@Column
            }
            TabRow(selectedTabIndex = tabIndex.value) { ShipmentDetailTabsContent(tabIndex)() }
            if (tabIndex.value == 0) {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        "${stateLabel(shipment.state)} · ${kindLabel(shipment.kind)}",
                        color = stateColor(shipment.state),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    shipmentWhoLabel(shipment)?.let { Text(it) }
                    // Error al refrescar: se siguen mostrando los datos guardados.
                    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    StopCard("Retiro", shipment.pickup, OpenPickupSheet(activeSheet))
                    StopCard("Entrega", shipment.dropoff, OpenDropoffSheet(activeSheet))
                    // A missing amount counts as zero, so the cash line shows only for a positive
                    // amount.
                    if ((shipment.codAmount ?: 0.0) > 0.0) {
                        Text("Cobrar: ${formatMoney(shipment.codAmount, shipment.currency)}")
                    }
                    (shipment.courierPay ?: shipment.courierPayEstimate)?.let {
                        // The final pay wins over the estimate; with neither, no earnings line is
                        // shown.
                        Text("Ganancia: ${formatMoney(it, shipment.courierPayCurrency)}")
                    }
                    // The same pickupBusy flag disables the Retiré button in ActionButtons.
                    if (state.pickupBusy) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(20.dp))
                            Text("Registrando el retiro...", Modifier.padding(start = 8.dp))
                        }
                    }
                    // A queued pickup and a rejected one are both cleared through
                    // dismissPickupMessage.
                    if (state.pickupQueued) {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text("El retiro quedó guardado y se enviará cuando haya conexión.")
                                TextButton(onClick = viewModel::dismissPickupMessage) { Text("Entendido") }
                            }
                        }
                    }
                    ActionButtons(
                        shipment, state.pickupBusy, viewModel, context, pickupScope, priceText,
                        showPriceDialog, showElsewhereDialog, showRejectDialog, onGoToPod, onGoToFailed, onNavigateStop,
                    )
                }
            } else {
                // A null event list is treated as empty.
                HistoryTab(shipment.events.orEmpty())
            }
        }
    }

    // The sheet and dialogs need a shipment; this null case already showed progress or the error
    // inside the Scaffold.
    if (shipment == null) return

    activeSheet.value?.let { kind ->
        val isPickup = kind == StopSheetKind.PICKUP
        val stop = if (isPickup) shipment.pickup else shipment.dropoff
        // Keyed on kind, so switching between the pickup and dropoff sheets starts an empty note;
        // the note is also lost when the sheet closes.
        var note by remember(kind) { mutableStateOf("") }
        // Dismissing only clears activeSheet; an unsaved note is discarded.
        ModalBottomSheet(onDismissRequest = { activeSheet.value = null }) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(if (isPickup) "Retiro" else "Entrega", style = MaterialTheme.typography.titleLarge)
                stop.name?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
                Text(stopAddress(stop))
                stop.phone?.let { Text("Tel: $it") }
                // Las indicaciones del envío van solo con la entrega.
                StopSheetLogic.combinedInstructions(stop.instructions, if (isPickup) null else shipment.instructions)
                    ?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text("Nota") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The handler is built from the view model, the sheet kind and activeSheet, then
                // called with the typed note.
                Button(onClick = { NoteSubmit(viewModel, isPickup, activeSheet)(note) }, modifier = Modifier.fillMaxWidth()) {
                    Text("Guardar nota")
                }
                // Whether rescheduling is offered depends on both the stop kind and the shipment
                // state.
                if (StopSheetLogic.showReschedule(isPickup, shipment.state)) {
                    OutlinedButton(onClick = RescheduleClick(onGoToReschedule, shipment.id), modifier = Modifier.fillMaxWidth()) {
                        Text("Reprogramar")
                    }
                }
            }
        }
    }

    // Confirming closes the dialog first, then reads a fresh location in pickupScope; with no fix
    // every location field and the signals go as null, and the price is null when the text is not
    // a number.
    if (showPriceDialog.value) {
        PriceDialog(
            title = "Precio del retiro",
            priceText = priceText,
            onDismiss = { showPriceDialog.value = false },
            onConfirm = { price ->
                showPriceDialog.value = false
                // Igual que PickupClick, con el precio declarado.
                pickupScope.launch {
                    val fix = freshLocationOrNull(context)
                    val signals = if (fix != null) GeoIntegrity.signalsFor(context, fix.isMock) else null
                    viewModel.sendPickedUp(fix?.lat, fix?.lng, fix?.accuracyM, fix?.ageS, fix?.isMock, signals, price)
                }
            },
        )
    }
    // Unlike the dialog above, this path sends no location, only the declared price.
    if (showElsewhereDialog.value) {
        PriceDialog(
            title = "Ya retiré, no estoy en el lugar",
            priceText = priceText,
            onDismiss = { showElsewhereDialog.value = false },
            onConfirm = { price ->
                showElsewhereDialog.value = false
                viewModel.sendPickedUpElsewhere(price)
            },
        )
    }
    // Confirming sends the "rejected" event; the body names the shipment being rejected.
    if (showRejectDialog.value) {
        AlertDialog(
            onDismissRequest = { showRejectDialog.value = false },
            title = { Text("¿Rechazar el envío?") },
            text = { Text("${shipment.name} no quedará asignado a vos.") },
            confirmButton = {
                TextButton(onClick = {
                    showRejectDialog.value = false
                    viewModel.sendEvent("rejected")
                }) { Text("Rechazar") }
            },
            dismissButton = { TextButton(onClick = { showRejectDialog.value = false }) { Text("Cancelar") } },
        )
    }
    // Shown whenever the state holds a rejection message; dismissing uses the same
    // dismissPickupMessage as the queued card.
    state.pickupRejected?.let { message ->
        RejectedActionDialog("No se pudo registrar el retiro", message, viewModel::dismissPickupMessage)
    }
}

/**
 * The whole card opens the stop's sheet. The time window shows when either end is set, and a
 * missing end stays blank, e.g. a start of "09:00" with no end gives "Horario: 09:00 - ".
 */
@Composable
private fun StopCard(title: String, stop: Stop, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.labelLarge)
            stop.name?.let { Text(it, style = MaterialTheme.typography.titleSmall) }
            Text(stopAddress(stop))
            if (stop.timeFrom != null || stop.timeTo != null) {
                Text("Horario: ${stop.timeFrom.orEmpty()} - ${stop.timeTo.orEmpty()}")
            }
        }
    }
}

/** Los botones que permite el estado del envío. */
@Composable
private fun ActionButtons(
    shipment: Shipment,
    pickupBusy: Boolean,
    viewModel: ShipmentDetailViewModel,
    context: Context,
    pickupScope: CoroutineScope,
    priceText: MutableState<String>,
    showPriceDialog: MutableState<Boolean>,
    showElsewhereDialog: MutableState<Boolean>,
    showRejectDialog: MutableState<Boolean>,
    onGoToPod: (Long) -> Unit,
    onGoToFailed: (Long) -> Unit,
    onNavigateStop: (Long, String?) -> Unit,
) {
    val wide = Modifier.fillMaxWidth()
    // Only these four states get buttons; any other state shows none.
    when (shipment.state) {
        "requested" -> {
            Button(onClick = AcceptClick(viewModel), modifier = wide) { Text("Aceptar") }
            OutlinedButton(onClick = OpenRejectDialog(showRejectDialog), modifier = wide) { Text("Rechazar") }
        }
        "accepted" -> {
            // The location banner appears only in the accepted state, next to the pickup buttons.
            LocationFixBanner(wide)
            // Disabled while pickupBusy so a second pickup cannot start while one is being
            // registered.
            Button(
                onClick = PickupClick(shipment, pickupScope, priceText, showPriceDialog, context, viewModel),
                enabled = !pickupBusy,
                modifier = wide,
            ) { Text("Retiré") }
            OutlinedButton(onClick = ElsewhereClick(shipment, priceText, showElsewhereDialog), modifier = wide) {
                Text("Ya retiré, no estoy en el lugar")
            }
            // Before pickup navigation targets the pickup stop; the later states use
            // NavigateStopClick for the dropoff.
            OutlinedButton(onClick = NavigatePickupClick(onNavigateStop, shipment.id), modifier = wide) { Text("Ir al retiro") }
        }
        "picked_up" -> {
            Button(onClick = InTransitClick(viewModel), modifier = wide) { Text("En camino") }
            OutlinedButton(onClick = NavigateStopClick(onNavigateStop, shipment.id), modifier = wide) { Text("Ir a la entrega") }
        }
        "in_transit" -> {
            // In transit the courier either opens the delivery screen or the failed-delivery
            // screen, both by shipment id.
            Button(onClick = GoToPodClick(onGoToPod, shipment.id), modifier = wide) { Text("Entregar") }
            OutlinedButton(onClick = GoToFailedClick(onGoToFailed, shipment.id), modifier = wide) { Text("No se pudo entregar") }
            OutlinedButton(onClick = NavigateStopClick(onNavigateStop, shipment.id), modifier = wide) { Text("Ir a la entrega") }
        }
    }
}

/**
 * The dialog never closes itself: each caller hides it in onDismiss and onConfirm. Confirm passes
 * the parsed price, e.g. "1250,5" gives 1250.5 and "abc" gives null; priceText is not cleared
 * here.
 */
@Composable
private fun PriceDialog(title: String, priceText: MutableState<String>, onDismiss: () -> Unit, onConfirm: (Double?) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = priceText.value,
                onValueChange = { priceText.value = it },
                label = { Text("Precio (UYU)") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        },
        confirmButton = { TextButton(onClick = { onConfirm(parsePrice(priceText.value)) }) { Text("Confirmar retiro") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

@Composable
private fun HistoryTab(events: List<ShipmentEvent>) {
    // An empty history shows a message instead of an empty list.
    if (events.isEmpty()) {
        Text("Sin movimientos todavía.", Modifier.padding(16.dp))
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        // Events are listed in the order the shipment holds them.
        items(events) { e ->
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text("${eventTypeLabel(e.type)} · ${formatEventTime(e.occurredAt)}", style = MaterialTheme.typography.titleSmall)
                // Blank notes are hidden, not only null ones.
                e.note?.takeIf { it.isNotBlank() }?.let { Text(it) }
                e.actor?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
