/*
 * Shows the courier's assigned route as a scrolling list with a map card at the top, driven by
 * RouteViewModel's state flow. RouteListContent passes origin, geocoded stops, routing geometry and
 * final stop to RouteMap. It draws one RouteStopRow per stop, plus a RouteFinalStopRow when a final
 * stop exists. The arrow buttons reorder locally (moveGeocoded / moveWithoutGeo) until "Guardar
 * orden", and the "Ir" buttons hand onNavigateShipment the nav target (null or "dropoff"). RouteMap hosts an osmdroid MapView inside
 * Compose, rebuilds its overlays on each update and forwards resume and pause to the view.
 */
package uy.dalviren.cadete.ui.route

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.Polyline
import uy.dalviren.cadete.data.api.dto.RouteFinalStop
import uy.dalviren.cadete.data.api.dto.RouteOrigin
import uy.dalviren.cadete.data.api.dto.RouteRouting
import uy.dalviren.cadete.data.api.dto.RouteStop
import uy.dalviren.cadete.nav.Polyline6
import uy.dalviren.cadete.ui.common.RefreshOnResume
import uy.dalviren.cadete.ui.common.rotationOverlay
import uy.dalviren.cadete.ui.theme.dsBrandGreen
import uy.dalviren.cadete.ui.theme.dsOrange
import uy.dalviren.cadete.ui.theme.dsRed
import uy.dalviren.cadete.ui.theme.dsTopAppBarColors
import uy.dalviren.cadete.util.DeadlineColor
import uy.dalviren.cadete.util.DeadlineDisplay
import uy.dalviren.cadete.util.formatMoney
import uy.dalviren.cadete.util.stateColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RouteScreen(
    onOpenShipment: (Long) -> Unit,
    onNavigateShipment: (shipmentId: Long, target: String?) -> Unit,
    onBack: () -> Unit = {},
    viewModel: RouteViewModel = viewModel()
) {
    // Collected as Compose state, so every emission from the view model recomposes the list and
    // re-runs the map's update block.
    val state = viewModel.state.collectAsState()
    // Reload the route every time the screen resumes.
    RefreshOnResume { viewModel.load() }
    // Captured here because the move callbacks run outside composition, where LocalContext cannot
    // be read.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mi ruta") },
                navigationIcon = { RouteScreenBackButton(onBack) },
                colors = dsTopAppBarColors()
            )
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Loading is checked before the empty route, so an empty route during loading still
            // shows the loading message.
            item {
                Text(
                    text = when {
                        state.value.loading -> "Cargando mi ruta..."
                        state.value.geocoded.isEmpty() && state.value.withoutGeo.isEmpty() -> "No tienes ruta asignada."
                        else -> "${state.value.geocoded.size + state.value.withoutGeo.size} paradas"
                    },
                    modifier = Modifier.padding(16.dp)
                )
            }
            // Map with Optimizar / Guardar orden, the geocoded stops, the final stop, then the
            // stops without coordinates.
            RouteListContent(state, context, viewModel, onOpenShipment, onNavigateShipment)(this)
        }
    }
}

/**
 * Card for one stop. Tapping the card opens the shipment, while the arrows and the optional Ir
 * button handle their own clicks.
 */
@Composable
internal fun RouteStopRow(
    stop: RouteStop,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onClick: () -> Unit,
    onNavigate: (() -> Unit)?
) {
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.padding(end = 8.dp)) {
                IconButton(onClick = onMoveUp, enabled = canMoveUp) { Text("👆") }
                IconButton(onClick = onMoveDown, enabled = canMoveDown) { Text("👇") }
            }
            Column(modifier = Modifier.weight(1f)) {
                // The label uses routeSequence from the data, but the map marker shows the list
                // position plus one, so the two numbers can differ when routeSequence does not run
                // 1, 2, 3 in list order.
                Text("#${stop.routeSequence} ${stop.name}", style = MaterialTheme.typography.titleSmall)
                // Nulls become empty strings, and trim drops the separating space when one part is
                // missing.
                Text("${stop.street ?: ""} ${stop.city ?: ""}".trim())
                // The deadline line appears only when a label exists. Its colour comes from
                // DeadlineDisplay.colorFor using the timestamp and the late-risk flag, and NONE
                // falls back to the theme's normal text colour.
                stop.deadlineLabel?.let { label ->
                    val deadlineColor = when (DeadlineDisplay.colorFor(stop.deadlineTs, stop.lateRisk)) {
                        DeadlineColor.RED -> dsRed
                        DeadlineColor.ORANGE -> dsOrange
                        DeadlineColor.NONE -> MaterialTheme.colorScheme.onSurface
                    }
                    Text(
                        text = "Antes de: $label",
                        color = deadlineColor
                    )
                }
                // The collect amount is shown only when it is present and above zero; zero or
                // negative amounts hide the line.
                stop.codAmount?.takeIf { it > 0 }?.let { amount ->
                    Text("Cobrar: ${formatMoney(amount, stop.currency)}")
                }
            }
            onNavigate?.let { nav ->
                OutlinedButton(onClick = nav) { Text("Ir") }
            }
        }
    }
}

/**
 * Card for the final drop-off. Unlike stop rows it has no click action and no reorder arrows, and
 * its Ir button is always shown.
 */
@Composable
internal fun RouteFinalStopRow(
    finalStop: RouteFinalStop,
    number: Int,
    allStops: List<RouteStop>,
    onNavigate: () -> Unit
) {
    // Each shipment id is matched to its stop's name by searching the current stop list. Ids with
    // no matching stop are skipped, so the name line can be shorter than shipmentIds or missing
    // entirely.
    val shipmentNames = finalStop.shipmentIds.mapNotNull { id ->
        allStops.find { it.shipmentId == id }?.name
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("#$number Entregar en ${finalStop.name}", style = MaterialTheme.typography.titleSmall)
                Text("${finalStop.street ?: ""} ${finalStop.city ?: ""}".trim())
                if (shipmentNames.isNotEmpty()) {
                    Text(shipmentNames.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                }
            }
            OutlinedButton(onClick = onNavigate) { Text("Ir") }
        }
    }
}

/**
 * The MapView is created once by the factory and kept in mapView so the lifecycle observer can
 * reach it. The update block runs after creation and again whenever the passed values change,
 * redrawing every marker and line from scratch.
 */
@Composable
fun RouteMap(
    origin: RouteOrigin?,
    stops: List<RouteStop>,
    routing: RouteRouting?,
    finalStop: RouteFinalStop?,
    modifier: Modifier
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Converted to an ARGB int here because the polyline's Android Paint takes an Int colour, and
    // the theme can only be read during composition.
    val primary = MaterialTheme.colorScheme.primary.toArgb()
    var mapView: MapView? by remember { mutableStateOf(null) }
    // Kept across updates because update clears every overlay; the rotation overlay is made once
    // in the factory and re-added after each clear.
    var rotationRef: Overlay? by remember { mutableStateOf(null) }
    // Only re-fit the map when the route changes, not on every redraw.
    var fittedRouteKey: String? by remember { mutableStateOf(null) }

    AndroidView(
        factory = { ctx ->
            MapView(ctx).also { map ->
                map.setMultiTouchControls(true)
                map.setTilesScaledToDpi(true)
                map.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                // This is only the starting zoom; once there are points, fitBounds replaces it.
                map.controller.setZoom(13.0)
                rotationRef = rotationOverlay(map)
                mapView = map
            }
        },
        modifier = modifier.clipToBounds(),
        update = { map ->
            map.overlays.clear()
            rotationRef?.let { map.overlays.add(it) }

            val geoPoints = mutableListOf<GeoPoint>()

            // Origin marker
            if (origin?.lat != null && origin.lng != null) {
                val point = GeoPoint(origin.lat, origin.lng)
                // Every marker's point is also collected in geoPoints, in the order origin, stops,
                // final stop, and the straight-line fallback connects them in that order.
                geoPoints.add(point)
                val marker = Marker(map).apply {
                    position = point
                    // Anchoring at the bottom centre puts the icon's lower edge on the coordinate
                    // rather than its middle.
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    title = "Origen"
                    // The origin is always labelled 0, in dark grey.
                    icon = numberedMarkerIcon(map.context, 0, android.graphics.Color.DKGRAY)
                }
                map.overlays.add(marker)
            }

            // Stop markers
            stops.forEachIndexed { index, routeStop ->
                val lat = routeStop.lat
                val lng = routeStop.lng
                // Stops without both coordinates get no marker but still use up their index, so
                // with stops [A, B without coordinates, C] the markers read 1 and 3.
                if (lat != null && lng != null) {
                    val point = GeoPoint(lat, lng)
                    geoPoints.add(point)
                    val marker = Marker(map).apply {
                        position = point
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        title = "#${routeStop.routeSequence} ${routeStop.name}"
                        // The marker colour follows the stop's state through stateColor.
                        icon = numberedMarkerIcon(map.context, index + 1, stateColor(routeStop.state).toArgb())
                    }
                    map.overlays.add(marker)
                }
            }

            // Final stop marker
            val finalLat = finalStop?.lat
            val finalLng = finalStop?.lng
            if (finalStop != null && finalLat != null && finalLng != null) {
                val point = GeoPoint(finalLat, finalLng)
                geoPoints.add(point)
                val marker = Marker(map).apply {
                    position = point
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    title = "Entregar en ${finalStop.name}"
                    // The final marker number is stops.size + 1, however many stops actually got
                    // markers.
                    icon = numberedMarkerIcon(map.context, stops.size + 1, dsBrandGreen.toArgb())
                }
                map.overlays.add(marker)
            }

            // Routing polyline (prefer over straight lines)
            val routeGeom = routing?.geometry?.takeIf { it.isNotBlank() }
            val routeEdgePoints = routeGeom?.let { geom ->
                Polyline6.decode(geom).map { GeoPoint(it.lat, it.lng) }
            }

            if (routeEdgePoints != null && routeEdgePoints.isNotEmpty()) {
                map.overlays.add(
                    Polyline(map).apply {
                        setPoints(routeEdgePoints)
                        outlinePaint.color = primary
                    }
                )
            } else if (geoPoints.size >= 2) {
                map.overlays.add(
                    Polyline(map).apply {
                        setPoints(geoPoints)
                        outlinePaint.color = primary
                    }
                )
            }

            val boundsPoints = geoPoints + (routeEdgePoints ?: emptyList())
            // routing.geometry isn't part of the marker set, so include it in
            // the key too - otherwise a routing refresh that only changes the
            // polyline shape would not re-frame the map.
            val routeKey = buildString {
                // Null coordinates are appended as "null", so a missing position still gives a
                // distinct key. Because each stop's shipmentId is included, reordering the stops
                // changes the key and re-fits the map.
                append(origin?.lat).append(',').append(origin?.lng).append('|')
                stops.forEach { s ->
                    append(s.shipmentId).append(':').append(s.lat).append(',').append(s.lng).append(';')
                }
                append('|').append(finalLat).append(',').append(finalLng)
                append('|').append(routeGeom)
            }
            if (boundsPoints.isNotEmpty() && fittedRouteKey != routeKey) {
                fittedRouteKey = routeKey
                fitBounds(map, boundsPoints)
            }

            map.invalidate()
        }
    )

    // Keyed on the lifecycle owner, so a new owner removes the old observer and registers a fresh
    // one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            val view = mapView
            when (event) {
                // Pause and resume are forwarded so osmdroid follows the hosting screen's
                // lifecycle. Before the factory runs, mapView is null and events are ignored.
                Lifecycle.Event.ON_RESUME -> view?.onResume()
                Lifecycle.Event.ON_PAUSE -> view?.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // On leaving composition the map is paused and detached, and the reference is cleared so
        // later lifecycle events cannot reach a detached view.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView?.let {
                it.onPause()
                it.onDetach()
            }
            mapView = null
        }
    }
}

private fun fitBounds(map: MapView, geoPoints: List<GeoPoint>) {
    if (geoPoints.isEmpty()) return
    // A single point has no extent, so it is centred at a fixed zoom of 16 instead.
    if (geoPoints.size == 1) {
        map.controller.setZoom(16.0)
        map.controller.setCenter(geoPoints.first())
        return
    }
    val maxLat = geoPoints.maxOf { it.latitude }
    val maxLon = geoPoints.maxOf { it.longitude }
    val minLat = geoPoints.minOf { it.latitude }
    val minLon = geoPoints.minOf { it.longitude }
    // BoundingBox takes north, east, south and west in that order, which is why the max values
    // come first.
    val bbox = BoundingBox(maxLat, maxLon, minLat, minLon)
    // zoomToBoundingBox needs a measured view. Before the first layout, width or height is 0, so
    // the zoom waits for the first layout listener. The 70 is the border in pixels kept around the
    // box.
    if (map.width > 0 && map.height > 0) {
        map.zoomToBoundingBox(bbox, false, 70)
    } else {
        map.addOnFirstLayoutListener { _, _, _, _, _ ->
            map.zoomToBoundingBox(bbox, false, 70)
        }
    }
}

/**
 * Draws a 96 by 96 pixel marker: a filled circle in the given colour with the number in white at
 * its centre.
 */
private fun numberedMarkerIcon(context: Context, number: Int, color: Int): BitmapDrawable {
    val size = 96
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }
    // 96 / 2.2 ≈ 43.6, a little under half the size, which leaves a small transparent margin. The
    // text size equals this radius, so one or two digits fit inside the circle.
    val radius = size / 2.2f
    canvas.drawCircle(size / 2f, size / 2f, radius, paint)
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = android.graphics.Color.WHITE
        textSize = radius
        textAlign = Paint.Align.CENTER
    }
    // drawText takes a baseline, so the text is shifted by half of ascent plus descent, where
    // ascent is negative. For glyphs spanning -32 to 8 around the baseline, y = 48 - (8 - 32) / 2
    // = 60, which centres them vertically.
    val y = (size / 2f) - (textPaint.descent() + textPaint.ascent()) / 2
    canvas.drawText(number.toString(), size / 2f, y, textPaint)
    return BitmapDrawable(context.resources, bitmap)
}
