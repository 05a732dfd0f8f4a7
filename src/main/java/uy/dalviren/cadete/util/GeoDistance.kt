package uy.dalviren.cadete.util

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Matematica geografica pura (sin Android): distancia Haversine + umbrales
 * de radio segun la precision del pedido.
 */
object GeoDistance {
    /** Radio de la Tierra en metros (esfera con la que se aproxima la distancia). */
    private const val EARTH_RADIUS_M = 6_371_000.0

    /** Radio base para un pedido con geo_precision='exact'. */
    const val RADIUS_EXACT_M = 100.0

    /** Radio base para cualquier otra geo_precision. */
    const val RADIUS_APPROX_M = 250.0

    /** Distancia Haversine en metros entre dos puntos [lat]/[lng] en grados. */
    fun haversineMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val phi1 = Math.toRadians(lat1)
        val phi2 = Math.toRadians(lat2)
        val dPhi = Math.toRadians(lat2 - lat1)
        val dLambda = Math.toRadians(lng2 - lng1)

        // a is the haversine of the central angle and lies between 0 and 1.
        val a = sin(dPhi / 2) * sin(dPhi / 2) +
            cos(phi1) * cos(phi2) * sin(dLambda / 2) * sin(dLambda / 2)
        // c is the central angle in radians. Multiplied by the radius, it gives the arc length.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        // For example, 0.001° of latitude gives about 111 m. With "exact" and 30 m accuracy,
        // isWithinRadius accepts up to 130 m.
        return EARTH_RADIUS_M * c
    }

    /** Radio de tolerancia (metros) segun el piso de precision del pedido. */
    fun allowedRadiusM(geoPrecision: String?): Double =
        if (geoPrecision == "exact") RADIUS_EXACT_M else RADIUS_APPROX_M

    /**
     * True si la distancia al destino queda dentro del radio permitido ampliado
     * por la accuracy del fix (si se conoce).
     */
    fun isWithinRadius(distanceM: Double, accuracyM: Double?, geoPrecision: String?): Boolean =
        distanceM <= allowedRadiusM(geoPrecision) + (accuracyM ?: 0.0)
}
