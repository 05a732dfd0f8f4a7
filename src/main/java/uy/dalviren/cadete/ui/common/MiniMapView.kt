package uy.dalviren.cadete.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Marker

/**
 * Mapa chico (osmdroid) centrado en un solo punto con su marcador. Con [interactive] en false
 * el mapa no responde a toques (sirve de vista previa).
 */
@Composable
fun MiniMapView(lat: Double, lng: Double, modifier: Modifier, interactive: Boolean = false) {
    val mapViewState = remember { mutableStateOf<MapView?>(null) }
    var mapView by mapViewState

    AndroidView(
        factory = { ctx ->
            MapView(ctx).also { map ->
                map.setTilesScaledToDpi(true)
                map.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                map.controller.setZoom(16.0)
                map.overlays.add(CopyrightOverlay(ctx))
                mapView = map
            }
        },
        modifier = modifier.clipToBounds(),
        update = { map ->
            val point = GeoPoint(lat, lng)
            map.setMultiTouchControls(interactive)
            // A non-interactive map swallows every touch, so it neither pans nor zooms.
            map.setOnTouchListener(if (interactive) null else { _, _ -> true })
            map.overlays.removeAll { it is Marker }
            map.overlays.add(
                Marker(map).apply {
                    position = point
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                }
            )
            map.controller.setCenter(point)
            map.invalidate()
        }
    )

    MapViewLifecycle(mapViewState)
}

/**
 * Same lifecycle handling as the route map: resume/pause follow the screen, and the map is detached
 * (and [mapView] cleared) when it leaves composition.
 */
@Composable
internal fun MapViewLifecycle(mapView: MutableState<MapView?>) {
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.value?.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.value?.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView.value?.let {
                it.onPause()
                it.onDetach()
            }
            mapView.value = null
        }
    }
}
