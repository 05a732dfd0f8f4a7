/*
 * Draws the turn-by-turn navigation screen for one shipment. It feeds location fixes and user
 * choices into NavigationViewModel, and renders the view model's NavigationUiState as an osmdroid
 * map with a maneuver banner on top and a summary bar below. When the cadete is on duty, fixes
 * come from LocationBus while the locationHub runs in navigation mode; otherwise the screen
 * subscribes to fused location directly once fine-location permission is granted. The
 * text-to-speech engine, location subscriptions, keep-screen-on and the map's lifecycle are each
 * tied to a DisposableEffect, so each is released when the screen leaves composition. When the
 * state flags it, the screen hands off to Google Maps or to the delivery flow.
 */
package uy.dalviren.cadete.ui.nav

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.RoundaboutRight
import androidx.compose.material.icons.filled.Straight
import androidx.compose.material.icons.filled.TurnLeft
import androidx.compose.material.icons.filled.TurnRight
import androidx.compose.material.icons.filled.UTurnLeft
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import uy.dalviren.cadete.CadeteApp
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.location.LocationBus
import uy.dalviren.cadete.nav.ManeuverGlyph
import uy.dalviren.cadete.nav.ManeuverIcons
import uy.dalviren.cadete.ui.common.rotationOverlay
import uy.dalviren.cadete.ui.theme.dsGreenDark
import uy.dalviren.cadete.util.openInGoogleMaps

/**
 * Everything drawn is read from the view model's state flow, so each new state recomposes the map,
 * banner and bar together; the view model is created per shipmentId and target through its
 * Factory.
 */
@Composable
fun NavigationScreen(
    shipmentId: Long,
    onExit: () -> Unit,
    onArrived: (Long) -> Unit,
    target: String? = null,
    viewModel: NavigationViewModel = viewModel(factory = NavigationViewModel.Factory(shipmentId, target))
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // The duty flag is read once and remembered, so the location-source branch below is fixed for
    // the life of this screen; changing duty while the screen is open does not switch sources.
    val onDuty = remember { ServiceLocator.prefs.isOnDuty }

    // Seeded from the current grant so that an already-granted permission starts fused updates on
    // the first frame without showing the system dialog.
    var locationPermissionGranted by remember { mutableStateOf(hasLocationPermission(context)) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        locationPermissionGranted = granted
    }
    // Keyed on Unit, so the permission prompt is shown at most once per entry; a denial leaves
    // locationPermissionGranted false, and the off-duty branch then never subscribes.
    LaunchedEffect(Unit) {
        if (!locationPermissionGranted) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    DisposableEffect(Unit) {
        // The speaker reports whether a voice is available through its callback, which drives the
        // "Sin voz en español" notice in the banner; it is shut down when the screen leaves.
        val tts = TtsSpeaker(context) { available -> viewModel.onVoiceAvailability(available) }
        viewModel.attachTts(tts)
        onDispose {
            tts.shutdown()
        }
    }

    // On duty, fixes arrive through the shared location bus; otherwise subscribe
    // to fused location updates directly.
    if (onDuty) {
        DisposableEffect(Unit) {
            // 1 Hz from the service while this screen is open.
            ServiceLocator.locationHub.startNavigation()
            onDispose { ServiceLocator.locationHub.stopNavigation() }
        }
        LaunchedEffect(Unit) {
            // Collection runs until this effect leaves composition, so fixes stop reaching the
            // view model at the same moment stopNavigation is called.
            LocationBus.locations.collect { viewModel.onLocation(it) }
        }
    } else {
        // Keyed on the permission flag: when the dialog result flips it to true, this effect is
        // disposed and re-run, and only then are updates requested.
        DisposableEffect(locationPermissionGranted) {
            val client = LocationServices.getFusedLocationProviderClient(context)
            var callback: LocationCallback? = null
            if (locationPermissionGranted) {
                // High-accuracy fixes are requested every 1000 ms and delivered on the main
                // looper, so onLocation runs on the UI thread.
                val request = LocationRequest.Builder(
                    Priority.PRIORITY_HIGH_ACCURACY, 1000L
                ).build()
                val cb = object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult) {
                        // Only the newest fix of a batch is forwarded; a result with no last
                        // location is ignored.
                        result.lastLocation?.let { fix -> viewModel.onLocation(fix) }
                    }
                }
                // The callback is stored before the request is made, so onDispose removes it even
                // when the request threw a SecurityException.
                callback = cb
                try {
                    client.requestLocationUpdates(request, cb, Looper.getMainLooper())
                } catch (_: SecurityException) { }
            }
            onDispose { callback?.let { client.removeLocationUpdates(it) } }
        }
    }

    // Keep the screen on while navigating; released on leave.
    val view = LocalView.current
    // keepScreenOn is set on the hosting view, so it only holds while this composable is attached
    // and is cleared on dispose.
    DisposableEffect(Unit) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }

    // Fallback: hand the cadete to Google Maps at the destination.
    LaunchedEffect(state.fallbackToGoogleMaps) {
        // The effect re-runs whenever the flag changes, but acts only on true: it opens the
        // destination in Google Maps and then leaves this screen through onExit.
        if (state.fallbackToGoogleMaps) {
            openInGoogleMaps(context, state.destinationLat, state.destinationLng, state.destinationName)
            onExit()
        }
    }

    Box(Modifier.fillMaxSize()) {
        // A user drag turns following off in the view model, which makes the recenter button below
        // appear.
        NavigationMap(
            state = state,
            onUserDrag = { viewModel.setFollowing(false) },
            modifier = Modifier.fillMaxSize()
        )

        ManeuverBanner(state = state, modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth())

        Column(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
            horizontalAlignment = Alignment.End
        ) {
            // The recenter button is shown only while following is off; tapping it turns following
            // on, and the map update then recenters on the next state.
            if (!state.following) {
                SmallFloatingActionButton(
                    onClick = { viewModel.setFollowing(true) },
                    modifier = Modifier.padding(end = 16.dp, bottom = 8.dp).size(52.dp),
                    containerColor = Color.White,
                    contentColor = dsGreenDark
                ) { Icon(Icons.Default.MyLocation, contentDescription = "Recentrar") }
            }
            BottomBar(
                state = state,
                onExit = onExit,
                onOpenGoogleMaps = { openInGoogleMaps(context, state.destinationLat, state.destinationLng, state.destinationName) },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    // The dismiss handler does nothing, so back presses and taps outside the dialog do not close
    // it; the only way on is the button, which passes this screen's shipmentId to onArrived.
    if (state.arrived) {
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                Button(onClick = { onArrived(shipmentId) }) { Text("Marcar entregado") }
            },
            title = { Text("¡Llegaste al destino!") },
            text = { Text(state.destinationName ?: "Llegaste al destino.") }
        )
    }
}

/**
 * Only fine location is checked; coarse-only access counts as not granted.
 */
private fun hasLocationPermission(context: android.content.Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

@Composable
private fun ManeuverBanner(state: NavigationUiState, modifier: Modifier) {
    // With no current maneuver the banner is not drawn at all, including the mock-location and
    // voice notices below it.
    val maneuver = state.currentManeuver ?: return
    val icon = ManeuverIcons.forType(maneuver.type)
    Surface(
        modifier = modifier,
        color = dsGreenDark,
        contentColor = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 6.dp,
        shape = RoundedCornerShape(bottomStart = 20.dp, bottomEnd = 20.dp)
    ) {
        Column(modifier = Modifier.statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(modifier = Modifier.size(64.dp), shape = RoundedCornerShape(14.dp),
                    color = Color.White.copy(alpha = 0.18f)) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                        Icon(imageVector = maneuverVector(icon.glyph), contentDescription = null,
                            modifier = Modifier.size(48.dp))
                    }
                }
                Column(modifier = Modifier.padding(start = 14.dp), horizontalAlignment = Alignment.Start) {
                    // While rerouting, the distance and the instruction are replaced by a single
                    // notice, because they belong to the route being replaced.
                    if (state.rerouting) {
                        Text("Recalculando…", style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold)
                    } else {
                        Text(formatDistance(state.distanceToNextManeuverM),
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold)
                        Text(maneuver.instruction, style = MaterialTheme.typography.titleMedium,
                            maxLines = 2)
                    }
                }
            }
            val next = state.nextManeuver
            // The "Luego" preview row is hidden while rerouting for the same reason, even if a
            // next maneuver is still set.
            if (next != null && !state.rerouting) {
                val nextIcon = ManeuverIcons.forType(next.type)
                Row(modifier = Modifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("Luego", style = MaterialTheme.typography.labelLarge,
                        color = Color.White.copy(alpha = 0.8f))
                    Icon(imageVector = maneuverVector(nextIcon.glyph), contentDescription = null,
                        modifier = Modifier.padding(horizontal = 6.dp).size(18.dp))
                    Text(next.instruction, style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1)
                }
            }
            // The flag comes from the view model's state; this only shows the warning text.
            if (state.mockBlocked) {
                Text("Ubicación simulada detectada",
                    style = MaterialTheme.typography.labelLarge, color = Color(0xFFFFCDD2))
            }
            // Tell the cadete when Spanish voice guidance is unavailable.
            if (!state.voiceAvailable) {
                Text("Sin voz en español",
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.8f))
            }
        }
    }
}

@Composable
private fun BottomBar(
    state: NavigationUiState,
    onExit: () -> Unit,
    onOpenGoogleMaps: () -> Unit,
    modifier: Modifier,
) {
    // Keyed on whole minutes of remaining time, so the clock time is recalculated only when that
    // minute changes: for example, remainingS from 600 to 659 all give key 10. The arrival time is
    // the current wall clock plus the remaining seconds, formatted as 24-hour HH:mm.
    val eta = remember(state.remainingS.roundToInt() / 60) {
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        fmt.format(Date(System.currentTimeMillis() + (state.remainingS * 1000).toLong()))
    }
    Surface(modifier = modifier, color = Color.White, shadowElevation = 12.dp,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)) {
        Row(modifier = Modifier.navigationBarsPadding().padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(formatDuration(state.remainingS), style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold, color = dsGreenDark)
                Text(
                    "${formatDistance(state.remainingM)} · llegada $eta",
                    style = MaterialTheme.typography.bodyMedium, color = Color.Gray
                )
                val label = state.destinationName
                // Blank or missing destination names leave out the third line instead of drawing
                // an empty row.
                if (!label.isNullOrBlank()) {
                    Text(label, style = MaterialTheme.typography.bodySmall, color = Color.Gray,
                        maxLines = 1)
                }
            }
            FilledTonalIconButton(onClick = onOpenGoogleMaps, modifier = Modifier.size(52.dp)) {
                Icon(Icons.Default.Map, contentDescription = "Abrir en Google Maps")
            }
            Spacer(Modifier.width(12.dp))
            // Exit only calls onExit; it does not change anything in the view model.
            FilledIconButton(
                onClick = onExit,
                modifier = Modifier.size(52.dp),
                colors = IconButtonDefaults.filledIconButtonColors(containerColor = Color(0xFFD32F2F))
            ) { Icon(Icons.Default.Close, contentDescription = "Salir") }
        }
    }
}

/**
 * The factory builds the MapView and its overlays once, keeping references to them in remembered
 * state; update then moves those same overlays on every recomposition instead of rebuilding them.
 */
@Composable
private fun NavigationMap(state: NavigationUiState, onUserDrag: () -> Unit, modifier: Modifier) {
    val lifecycleOwner = LocalLifecycleOwner.current
    var mapView by remember { mutableStateOf<MapView?>(null) }
    var selfMarker by remember { mutableStateOf<Marker?>(null) }
    var destMarker by remember { mutableStateOf<Marker?>(null) }
    var routeLine by remember { mutableStateOf<Polyline?>(null) }
    var routeCasing by remember { mutableStateOf<Polyline?>(null) }

    // Suppress the drag→!following handler while WE scroll the map
    // programmatically from a position tick, otherwise the position echo would
    // flip following off on every update.
    val suppressDrag = remember { booleanArrayOf(false) }

    AndroidView(
        modifier = modifier.clipToBounds(),
        factory = { ctx ->
            MapView(ctx).apply {
                setTileSource(CadeteApp.tileSource)
                setMultiTouchControls(true)
                setTilesScaledToDpi(true)
                // Rotation gestures handled by this overlay also call onUserDrag, so rotating the
                // map turns following off just as panning does.
                overlays.add(rotationOverlay(this) { onUserDrag() })
                controller.setZoom(17.5)
                overlays.add(CopyrightOverlay(ctx))

                // Bold route: white casing under a green core.
                val dp = ctx.resources.displayMetrics.density
                // The casing is 11 dp and the core 7 dp, so a 2 dp white edge shows on each side
                // of the green line; the casing is added first so the core is drawn over it.
                val casing = Polyline(this).apply {
                    outlinePaint.strokeWidth = 11f * dp
                    outlinePaint.color = android.graphics.Color.WHITE
                    outlinePaint.strokeCap = Paint.Cap.ROUND
                    outlinePaint.strokeJoin = Paint.Join.ROUND
                    outlinePaint.isAntiAlias = true
                }
                val core = Polyline(this).apply {
                    outlinePaint.strokeWidth = 7f * dp
                    outlinePaint.color = android.graphics.Color.rgb(0x0B, 0x8A, 0x40)
                    outlinePaint.strokeCap = Paint.Cap.ROUND
                    outlinePaint.strokeJoin = Paint.Join.ROUND
                    outlinePaint.isAntiAlias = true
                }
                overlays.add(casing)
                overlays.add(core)
                routeCasing = casing
                routeLine = core

                // Anchored at bottom-center, so the tip of the pin sits on the destination point.
                val dest = Marker(this).apply {
                    setAnchor(0.5f, 1.0f)
                    title = "Destino"
                }
                overlays.add(dest)
                destMarker = dest

                // Added after the route and the destination pin, so the cadete's arrow is drawn
                // above both.
                val self = Marker(this).apply {
                    setAnchor(0.5f, 0.5f)
                    icon = selfMarkerIcon(ctx)
                    isFlat = true
                }
                overlays.add(self)
                selfMarker = self

                addMapListener(object : MapListener {
                    override fun onScroll(event: ScrollEvent?): Boolean {
                        // While a programmatic recenter is in progress the scroll event is
                        // ignored, so only real user pans turn following off; returning false
                        // leaves the event to other listeners.
                        if (suppressDrag[0]) return false
                        onUserDrag()
                        return false
                    }
                    override fun onZoom(event: ZoomEvent?): Boolean = false
                })
                // Stored so the lifecycle observer below can forward resume and pause and detach
                // the map.
                mapView = this
            }
        },
        update = { view ->
            if (state.routePoints.isNotEmpty()) {
                // An empty route leaves the previous line in place rather than clearing it, for
                // example while a reroute has not produced points yet.
                val geo = state.routePoints.map { GeoPoint(it.lat, it.lng) }
                routeCasing?.setPoints(geo)
                routeLine?.setPoints(geo)
            }
            if (state.destinationLat != null && state.destinationLng != null) {
                // The destination pin is only moved when both coordinates are present; otherwise
                // it keeps its previous position.
                destMarker?.position = GeoPoint(state.destinationLat, state.destinationLng)
            }
            state.snapped?.let { snap ->
                val here = GeoPoint(snap.lat, snap.lng)
                // The arrow is rotated by the bearing so it points in the direction of travel.
                selfMarker?.let {
                    it.position = here
                    it.rotation = state.bearing.toFloat()
                }
                // The flag is raised before setCenter and lowered right after it, so any scroll
                // event fired by the recenter is skipped. The map is also turned by the negative
                // bearing so that the direction of travel points up the screen.
                if (state.following) {
                    suppressDrag[0] = true
                    view.controller.setCenter(here)
                    view.mapOrientation = -state.bearing.toFloat()
                    suppressDrag[0] = false
                }
            }
            view.invalidate()
        }
    )

    // Keyed on the lifecycle owner, so a new owner gets a fresh observer. The map follows the
    // host's resume and pause, and is detached and dropped when this composable leaves.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView?.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView?.onPause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView?.onDetach()
            mapView = null
        }
    }
}

/** Blue arrow bitmap marking the cadete's own position. */
private fun selfMarkerIcon(context: android.content.Context): BitmapDrawable {
    // Drawn in raw pixels on a 72-pixel square, so the arrow is not scaled to screen density. The
    // tip is at (36, 4), the base corners at (64, 64) and (8, 64), and the notch at (36, 51.84),
    // which gives an arrow pointing up. The marker's centre anchor and its rotation by the bearing
    // turn it toward the heading.
    val size = 72
    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.parseColor("#1565C0")
        style = Paint.Style.FILL
    }
    val path = Path().apply {
        moveTo(size / 2f, 4f)
        lineTo(size - 8f, size - 8f)
        lineTo(size / 2f, size * 0.72f)
        lineTo(8f, size - 8f)
        close()
    }
    canvas.drawPath(path, paint)
    return BitmapDrawable(context.resources, bmp)
}

/** Material icon for a maneuver glyph. */
fun maneuverVector(g: ManeuverGlyph) = when (g) {
    // Every glyph has a branch in this expression, so adding a ManeuverGlyph value will not
    // compile until an icon is chosen for it.
    ManeuverGlyph.START -> Icons.Filled.Navigation
    ManeuverGlyph.DESTINATION -> Icons.Filled.Flag
    ManeuverGlyph.STRAIGHT -> Icons.Filled.Straight
    ManeuverGlyph.RIGHT -> Icons.Filled.TurnRight
    ManeuverGlyph.LEFT -> Icons.Filled.TurnLeft
    ManeuverGlyph.UTURN -> Icons.Filled.UTurnLeft
    ManeuverGlyph.ROUNDABOUT -> Icons.Filled.RoundaboutRight
}

/**
 * Gives each glyph a single text character, for places where a vector icon cannot be drawn.
 */
private fun glyphChar(g: ManeuverGlyph) = when (g) {
    ManeuverGlyph.START -> "•"
    ManeuverGlyph.DESTINATION -> "◆"
    ManeuverGlyph.STRAIGHT -> "↑"
    ManeuverGlyph.RIGHT -> "→"
    ManeuverGlyph.LEFT -> "←"
    ManeuverGlyph.UTURN -> "↩"
    ManeuverGlyph.ROUNDABOUT -> "↻"
}

/**
 * Distances from 1000 m upward are shown in kilometres with one decimal place, and shorter ones in
 * whole metres. For example, 1240 gives "1.2 km" and 840.4 gives "840 m"; the decimal separator
 * follows the default locale.
 */
private fun formatDistance(meters: Double): String =
    if (meters >= 1000) "%.1f km".format(meters / 1000) else "${meters.roundToInt()} m"

private fun formatDuration(seconds: Double): String {
    // Seconds are rounded to whole minutes before being split into hours and minutes. For example,
    // 3725 s is 62.08 min, which rounds to 62 and gives "1 h 2 min". Anything under 30 s rounds to
    // "0 min", and the hour part is left out when it is zero.
    val total = (seconds / 60).roundToInt()
    val h = total / 60
    val m = total % 60
    return buildString { if (h > 0) { append(h); append(" h ") }; append(m); append(" min") }
}
