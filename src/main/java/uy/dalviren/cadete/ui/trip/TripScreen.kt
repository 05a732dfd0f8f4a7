package uy.dalviren.cadete.ui.trip

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.ui.shipments.ShiftSheet
import uy.dalviren.cadete.ui.theme.dsTopAppBarColors
import uy.dalviren.cadete.util.openInGoogleMaps

/**
 * Pantalla de inicio: el viaje de hoy. Saludo y progreso, guías sin foto, envíos por aceptar, las
 * paradas y el destino final; comenzar viaje (fuera de turno) o terminarlo (en turno), y el menú.
 * [onNavigateStop] recibe el envío y el destino in-app ("pickup" / "dropoff").
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun TripScreen(
    onOpenShipment: (Long) -> Unit,
    onOpenShipments: () -> Unit,
    onOpenRoute: () -> Unit,
    onOpenSummary: () -> Unit,
    onOpenAccount: () -> Unit,
    onNavigateStop: (Long, String?) -> Unit,
    viewModel: TripViewModel = viewModel(),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val menuExpanded = remember { mutableStateOf(false) }
    val confirmFinish = remember { mutableStateOf(false) }
    val pullState = rememberPullRefreshState(refreshing = state.refreshing, onRefresh = { viewModel.refresh() })

    // Ir a una parada: queda como activa; navegación in-app al punto efectivo (retiro pendiente o
    // entrega) o, sin ella, Google Maps, como en la ruta.
    val onGoToStop: (Shipment) -> Unit = { shipment ->
        viewModel.setActiveStop(shipment.id)
        val destino = TripLogic.effectiveStop(shipment)
        if (ServiceLocator.prefs.navigationEnabled) {
            onNavigateStop(shipment.id, if (TripLogic.isPendingPickup(shipment)) "pickup" else "dropoff")
        } else {
            openInGoogleMaps(context, destino.lat, destino.lng, destino.name, destino.mapsUrl)
        }
    }
    val content = TripLazyColumnContent(
        state,
        onGuidePhoto = viewModel::uploadGuidePhoto,
        onAccept = viewModel::acceptShipment,
        onAcceptAll = viewModel::acceptAll,
        onOpenShipment = onOpenShipment,
        onGoToStop = onGoToStop,
        onOpenRoute = onOpenRoute,
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mi viaje") },
                actions = {
                    IconButton(onClick = OpenMenuAction(menuExpanded)) {
                        Icon(Icons.Filled.MoreVert, contentDescription = "Menú")
                    }
                    DropdownMenu(expanded = menuExpanded.value, onDismissRequest = CloseMenuAction(menuExpanded)) {
                        with(TripTopBarMenuContent(onOpenShipments, onOpenRoute, onOpenSummary, onOpenAccount, menuExpanded)) {
                            invoke()
                        }
                    }
                },
                colors = dsTopAppBarColors(),
            )
        },
        bottomBar = {
            if (state.isOnDuty) FinishTripButton { confirmFinish.value = true }()
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).pullRefresh(pullState)) {
            LazyColumn(Modifier.fillMaxSize()) {
                item { TripHeader(state, onStartTrip = { viewModel.startTrip() }) }
                content()
            }
            PullRefreshIndicator(state.refreshing, pullState, Modifier.align(Alignment.TopCenter))
        }
    }

    if (confirmFinish.value) {
        AlertDialog(
            onDismissRequest = ConfirmFinishDismiss(confirmFinish),
            title = { Text("¿Terminar el viaje?") },
            text = { Text("Se cierra el turno y se deja de compartir la ubicación.") },
            confirmButton = { TextButton(onClick = FinishTripAction(viewModel, confirmFinish)) { Text("Terminar") } },
            dismissButton = { TextButton(onClick = ConfirmFinishDismiss(confirmFinish)) { Text("Cancelar") } },
        )
    }
    state.closedShift?.let { ShiftSheet(summary = it, onDismiss = DismissShiftSummaryAction(viewModel)) }
}

/** Saludo, progreso y conteos del día; fuera de turno, el botón de comenzar viaje. */
@Composable
private fun TripHeader(state: TripUiState, onStartTrip: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        val nombre = state.courierFirstName
        Text(if (nombre.isBlank()) "¡Hola!" else "¡Hola, $nombre!", style = MaterialTheme.typography.titleLarge)
        val (entregadas, total) = state.progress
        Text("Entregadas $entregadas de $total")
        Text("Paradas de hoy: ${state.todayStopsCount} · Retiros pendientes: ${state.pendingPickupCount} · Reprogramados: ${state.rescheduledTodayCount}")
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (!state.isOnDuty) {
            // startTrip does nothing without stops for today, so the button waits for them.
            Button(
                onClick = onStartTrip,
                enabled = state.todayStopsCount > 0,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) { Text("Comenzar viaje") }
        }
        if (state.stops.isEmpty() && state.toAccept.isEmpty() && state.guidesPending.isEmpty()) {
            Text("No tenés paradas para hoy.", Modifier.padding(top = 8.dp))
        }
    }
}
