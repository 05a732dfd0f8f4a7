package uy.dalviren.cadete.ui.common

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay

/**
 * Overlay de gestos de GIRO manual del mapa (osmdroid), habilitado por
 * defecto. `onRotate` se invoca en cada giro, antes de aplicarlo.
 */
fun rotationOverlay(
    mapView: MapView,
    onRotate: (() -> Unit)? = null,
): RotationGestureOverlay =
    object : RotationGestureOverlay(mapView) {
        // The callback runs before super applies deltaAngle, so the map has not yet turned when it
        // is called.
        override fun onRotate(deltaAngle: Float) {
            onRotate?.invoke()
            super.onRotate(deltaAngle)
        }
    }.apply { setEnabled(true) }
