/*
 * Renders the courier's account page from AccountViewModel's state, its pending-queue count and
 * its push state, and sends each edit, toggle, save and retry back to that view model. The
 * profile, contact, zone and Súper Express sections appear only once both a profile and its
 * options exist. The device section and the logout button are shown in every case. Each save
 * button is disabled while its own save runs or while the state says offline. The zone section
 * switches between a department checklist and an osmdroid map whose polygons toggle the same zone
 * ids. Snackbar messages and save errors are shown once and then handed back to the view model to
 * consume.
 */
package uy.dalviren.cadete.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Polygon
import uy.dalviren.cadete.data.api.dto.ZoneGeoItem
import uy.dalviren.cadete.data.api.dto.ZoneGroup
import uy.dalviren.cadete.ui.common.DepartmentZoneChips
import uy.dalviren.cadete.ui.common.RefreshOnResume
import uy.dalviren.cadete.ui.common.MapViewLifecycle
import uy.dalviren.cadete.ui.common.RejectedActionDialog
import uy.dalviren.cadete.ui.common.VehicleSelector
import uy.dalviren.cadete.ui.common.ZoneGroupChecklist
import uy.dalviren.cadete.ui.theme.dsTopAppBarColors

/**
 * Cuenta y dispositivo: datos del perfil (primero los guardados, después los del servidor),
 * teléfono y vehículo, zonas (lista o mapa) y zonas Súper Express, estado de las notificaciones,
 * cola de envíos pendientes, búsqueda de actualización y cierre de sesión.
 * Al cerrar sesión la app vuelve sola al ingreso (SessionManager pasa a LOGGED_OUT).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(onBack: () -> Unit, viewModel: AccountViewModel = viewModel()) {
    // Three separate sources: the editable account state, the number of queued sends shown in the
    // device section, and the push registration status.
    val state by viewModel.state.collectAsState()
    val pending by viewModel.pendingCount.collectAsState()
    val push by viewModel.pushState.collectAsState()
    val snackbarHost = remember { SnackbarHostState() }
    // rememberSaveable keeps the logout confirmation open across a configuration change such as
    // rotation; plain remember would drop it and the dialog would vanish.
    var confirmLogout by rememberSaveable { mutableStateOf(false) }

    // The push status is written by the token manager in the background; reread it on return.
    RefreshOnResume { viewModel.refreshPushStatus() }
    // Consumed once shown: clearing it first would restart this effect and cancel the snackbar.
    LaunchedEffect(state.snackbar) {
        state.snackbar?.let {
            snackbarHost.showSnackbar(it)
            viewModel.consumeSnackbar()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AccountScreenComposables.topBarTitle.Show() },
                navigationIcon = { IconButton(onClick = onBack) { AccountScreenComposables.backIcon.Show() } },
                colors = dsTopAppBarColors(),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHost) { AccountScreenComposables.snackbar.Show(it) } },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The banner explains why the three save buttons below are disabled; their enabled
            // checks read the same state.offline flag, while the fields stay editable.
            if (state.offline) {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                    Text(
                        "Sin conexión: se muestran los últimos datos guardados y no se pueden guardar cambios.",
                        Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
            val profile = state.profile
            val options = state.options
            // Both are needed: options supplies the vehicle list and the zone groups that the edit
            // sections render, so a profile alone is not enough to show them.
            if (profile == null || options == null) {
                // Without a cached profile there is nothing to edit: loading, or the error with a retry.
                if (state.isLoading) Text("Cargando…")
                // With no profile to show, the error comes with a retry that calls load; once a
                // profile exists the same error field is shown as a dialog instead.
                state.error?.let { error ->
                    Text(error, color = MaterialTheme.colorScheme.error)
                    Button(onClick = { viewModel.load() }) { Text("Reintentar") }
                }
            } else {
                ProfileSection(profile.name, profile.email, profile.documentNumber, profile.employment)
                HorizontalDivider()
                ContactSection(state, options.vehicles, viewModel)
                HorizontalDivider()
                ZonesSection(state, options.zoneGroups, viewModel)
                HorizontalDivider()
                SuperExpressSection(state, options.zoneGroups, viewModel)
                // With data on screen the error belongs to a failed save; the dialog's dismiss is
                // wired to consumeError.
                state.error?.let { RejectedActionDialog("No se pudo guardar", it, viewModel::consumeError) }
            }
            // Device details and logout sit outside the profile branch, so a courier can still log
            // out while the profile fails to load.
            HorizontalDivider()
            DeviceSection(push.status, pending, state, viewModel)
            Button(onClick = { confirmLogout = true }, Modifier.fillMaxWidth()) {
                AccountScreenComposables.logoutButtonLabel.Show(this)
            }
        }
    }

    // Drawn outside the Scaffold content so it covers the whole screen; confirming resets the flag
    // before calling logout.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            title = { AccountScreenComposables.logoutDialogTitle.Show() },
            text = { AccountScreenComposables.logoutDialogText.Show() },
            confirmButton = {
                TextButton(onClick = {
                    confirmLogout = false
                    viewModel.logout()
                }) { Text("Salir") }
            },
            dismissButton = { TextButton(onClick = { confirmLogout = false }) { Text("Cancelar") } },
        )
    }
}

/**
 * Only the name is required; a null email, document or employment line is simply left out.
 */
@Composable
private fun ProfileSection(name: String, email: String?, document: String?, employment: String?) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(name, style = MaterialTheme.typography.titleLarge)
        email?.let { Text(it) }
        document?.let { Text("Documento: $it") }
        employment?.let { Text("Vínculo: $it") }
    }
}

/**
 * Phone and vehicle are saved together by saveContact; the supporting text shows the phone error
 * when there is one and the hint otherwise, and isError follows the same null check.
 */
@Composable
private fun ContactSection(state: AccountUiState, vehicles: List<List<String>>, viewModel: AccountViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Contacto y vehículo", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = state.phone,
            onValueChange = viewModel::updatePhone,
            label = { AccountScreenComposables.phoneLabel.Show() },
            isError = state.phoneError != null,
            supportingText = state.phoneError?.let { { Text(it) } } ?: { AccountScreenComposables.phoneHint.Show() },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        VehicleSelector(vehicles, state.vehicle, viewModel::updateVehicle)
        // Disabled while a contact save runs, so a second tap cannot start another, and while
        // offline, where changes cannot be saved.
        Button(onClick = viewModel::saveContact, enabled = !state.savingContact && !state.offline) {
            Text(if (state.savingContact) "Guardando…" else "Guardar contacto")
        }
    }
}

/**
 * Two views of one selection: both the list and the map read state.zoneIds and toggle ids through
 * the view model, so switching views keeps the marks.
 */
@Composable
private fun ZonesSection(state: AccountUiState, groups: List<ZoneGroup>, viewModel: AccountViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Mis zonas", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(
                state.zoneViewMode == ZoneViewMode.LIST,
                { viewModel.setZoneViewMode(ZoneViewMode.LIST) },
                label = { AccountScreenComposables.zoneListLabel.Show() },
            )
            FilterChip(
                state.zoneViewMode == ZoneViewMode.MAP,
                { viewModel.setZoneViewMode(ZoneViewMode.MAP) },
                label = { AccountScreenComposables.zoneMapLabel.Show() },
            )
        }
        when (state.zoneViewMode) {
            ZoneViewMode.LIST -> {
                // A department chip passes all of its group's zone ids in one call, e.g. a group
                // with zones 3, 4 and 5 sends [3, 4, 5] to toggleZoneGroup.
                DepartmentZoneChips(groups, state.zoneIds) { g -> viewModel.toggleZoneGroup(g.zones.map { it.id }) }
                // The checklist's second callback argument is ignored; toggleZone flips a zone by
                // id alone.
                ZoneGroupChecklist(groups, state.zoneIds) { id, _ -> viewModel.toggleZone(id) }
            }
            ZoneViewMode.MAP -> {
                // Copied to a local val so the null check smart-casts; the map is shown only once
                // the geo data is in the state.
                val geo = state.zoneGeo
                when {
                    geo != null -> {
                        Text("Tocá una zona del mapa para marcarla o desmarcarla.", style = MaterialTheme.typography.bodySmall)
                        ZoneMap(geo.zones, state.zoneIds, viewModel::toggleZone, Modifier.fillMaxWidth().height(320.dp))
                    }
                    // While loading there is no retry; otherwise the map slot shows its error, if
                    // any, and a retry that calls ensureZoneGeo.
                    state.zoneGeoLoading -> Text("Cargando mapa…")
                    else -> {
                        state.geoError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        OutlinedButton(onClick = viewModel::ensureZoneGeo) { Text("Reintentar") }
                    }
                }
            }
        }
        // zonesError is shown under both views, apart from the general error dialog above.
        state.zonesError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = viewModel::saveZones, enabled = !state.savingZones && !state.offline) {
            Text(if (state.savingZones) "Guardando…" else "Guardar zonas")
        }
    }
}

/**
 * Uses the same zone groups as the regular zones but a separate selection, superExpressZoneIds,
 * with its own toggles, saving flag and save call.
 */
@Composable
private fun SuperExpressSection(state: AccountUiState, groups: List<ZoneGroup>, viewModel: AccountViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Zonas Súper Express", style = MaterialTheme.typography.titleMedium)
        DepartmentZoneChips(groups, state.superExpressZoneIds) { g ->
            viewModel.toggleSuperExpressZoneGroup(g.zones.map { it.id })
        }
        ZoneGroupChecklist(groups, state.superExpressZoneIds) { id, _ -> viewModel.toggleSuperExpressZone(id) }
        Button(onClick = viewModel::saveSuperExpressZones, enabled = !state.savingSuperExpressZones && !state.offline) {
            Text(if (state.savingSuperExpressZones) "Guardando…" else "Guardar zonas Súper Express")
        }
    }
}

/**
 * Push status, offline queue size, installed version and update check; none of it needs a loaded
 * profile.
 */
@Composable
private fun DeviceSection(pushStatus: String?, pending: Int, state: AccountUiState, viewModel: AccountViewModel) {
    val context = LocalContext.current
    // Read once and kept for this composition; a null versionName becomes "?" and the long version
    // code is converted to Int, e.g. name "1.4" and code 27 give formatVersion("1.4", 27).
    val version = remember {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        ProfileFormLogic.formatVersion(info.versionName ?: "?", PackageInfoCompat.getLongVersionCode(info).toInt())
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Dispositivo", style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null status means no push registration has been recorded yet.
            Text("Notificaciones: ${pushStatus ?: "sin registrar"}", Modifier.weight(1f))
            TextButton(onClick = viewModel::retryPush) { AccountScreenComposables.retryPushLabel.Show(this) }
        }
        // Zero gets its own wording; any other count is printed, e.g. 3 gives "Envíos pendientes:
        // 3".
        Text(if (pending == 0) "Sin envíos pendientes" else "Envíos pendientes: $pending")
        Text("Versión $version")
        // Disabled while a check runs; the line below shows whatever message the state holds from
        // the last check.
        OutlinedButton(onClick = viewModel::checkForUpdate, enabled = !state.updateChecking) {
            AccountScreenComposables.checkUpdateLabel.Show(this)
        }
        if (state.updateChecking) Text("Buscando…")
        state.updateMessage?.let { Text(it) }
    }
}

/**
 * Zonas dibujadas sobre el mapa (osmdroid); las elegidas van rellenas con el color principal.
 * Tocar una zona la marca o desmarca. Las coordenadas vienen en orden GeoJSON (lng, lat).
 */
@Composable
private fun ZoneMap(zones: List<ZoneGeoItem>, selectedIds: List<Long>, onToggle: (Long) -> Unit, modifier: Modifier) {
    // Converted to an ARGB Int because osmdroid paints take Android color ints.
    val primary = MaterialTheme.colorScheme.primary.toArgb()
    // The holder is shared with MapViewLifecycle, which pauses and detaches the view and clears
    // this state when the map leaves composition.
    val mapViewState = remember { mutableStateOf<MapView?>(null) }
    var mapView by mapViewState

    AndroidView(
        factory = { ctx ->
            MapView(ctx).also { map ->
                map.setMultiTouchControls(true)
                map.setTilesScaledToDpi(true)
                map.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                map.controller.setZoom(12.0)
                // Every ring point of every zone feeds the first framing; GeoJSON puts longitude
                // first, so [-56.2, -34.9] becomes latitude -34.9, longitude -56.2. The framing
                // uses only the zones present when the view is created.
                val points = zones.flatMap { z -> z.polygons.flatten().map { GeoPoint(it[1], it[0]) } }
                // With no points the map keeps zoom 12 and its default center.
                if (points.isNotEmpty()) {
                    // zoomToBoundingBox needs a measured view, hence the first layout listener.
                    map.addOnFirstLayoutListener { _, _, _, _, _ ->
                        map.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), false, 40)
                    }
                }
                // Published so MapViewLifecycle can reach the view for resume, pause and detach.
                mapView = map
            }
        },
        modifier = modifier.clipToBounds(),
        update = { map ->
            map.overlays.clear()
            map.overlays.add(CopyrightOverlay(map.context))
            zones.forEach { zone ->
                val selected = zone.id in selectedIds
                // Each ring becomes its own Polygon overlay, so a zone drawn with several rings
                // has several tappable shapes that all toggle the same id.
                zone.polygons.forEach { ring ->
                    map.overlays.add(
                        Polygon(map).apply {
                            points = ring.map { GeoPoint(it[1], it[0]) }
                            // The title prefers the zone's label and falls back to its name.
                            title = zone.label ?: zone.name
                            // Selected zones keep the primary color's RGB with alpha 0x66, e.g.
                            // 0xFF112233 becomes 0x66112233; unselected ones get translucent black
                            // with alpha 0x22.
                            fillPaint.color = if (selected) (primary and 0x00FFFFFF) or 0x66000000 else 0x22000000
                            outlinePaint.color = primary
                            outlinePaint.strokeWidth = 3f
                            // Returning true marks the tap as handled so it is not passed on to
                            // other overlays.
                            setOnClickListener { _, _, _ ->
                                onToggle(zone.id)
                                true
                            }
                        }
                    )
                }
            }
            map.invalidate()
        },
    )

    // Ties the view to the screen's resume and pause and releases it on dispose.
    MapViewLifecycle(mapViewState)
}
