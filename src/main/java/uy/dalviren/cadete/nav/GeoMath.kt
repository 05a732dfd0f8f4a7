/*
 * Computes the compass bearing between two points and projects a point onto a segment. The
 * projection works in a flat plane measured in meters, with its origin at the segment start, and
 * converts the closest point back to degrees.
 */
package uy.dalviren.cadete.nav

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import uy.dalviren.cadete.util.LatLng

/**
 * Geometría esférica mínima.
 * Proyección local plana (plano tangente en el punto de referencia): válida para distancias
 * cortas, donde la curvatura introduce un error despreciable. Lógica pura, sin dependencias de Android.
 */
object GeoMath {

    private const val EARTH_RADIUS_M = 6_371_000.0

    data class Projection(val snapped: LatLng, val distanceM: Double, val t: Double)

    fun bearingDegrees(from: LatLng, to: LatLng): Double {
        val lat1 = Math.toRadians(from.lat)
        val lat2 = Math.toRadians(to.lat)
        val dLng = Math.toRadians(to.lng - from.lng)
        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        /**
         * atan2 yields -180..180. Adding 360 and taking the remainder gives 0..360, so -90 (west)
         * becomes 270.
         */
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    fun projectPointToSegment(point: LatLng, segStart: LatLng, segEnd: LatLng): Projection {
        // Meters per radian of longitude at the start's latitude, because east-west distances
        // shrink toward the poles.
        val kx = cos(Math.toRadians(segStart.lat)) * EARTH_RADIUS_M
        fun toX(p: LatLng) = Math.toRadians(p.lng - segStart.lng) * kx
        fun toY(p: LatLng) = Math.toRadians(p.lat - segStart.lat) * EARTH_RADIUS_M

        val ax = toX(segEnd); val ay = toY(segEnd)
        val px = toX(point); val py = toY(point)

        val denom = ax * ax + ay * ay
        // Clamping keeps the closest point on the segment rather than on the infinite line. A
        // zero-length segment gets t = 0 and snaps to its start.
        val t = if (denom == 0.0) 0.0 else ((px * ax + py * ay) / denom).coerceIn(0.0, 1.0)

        val sx = t * ax
        val sy = t * ay
        val dx = px - sx
        val dy = py - sy
        val distanceM = sqrt(dx * dx + dy * dy)

        val snapped = LatLng(
            lat = segStart.lat + Math.toDegrees(sy / EARTH_RADIUS_M),
            lng = segStart.lng + Math.toDegrees(sx / kx),
        )
        return Projection(snapped, distanceM, t)
    }
}
