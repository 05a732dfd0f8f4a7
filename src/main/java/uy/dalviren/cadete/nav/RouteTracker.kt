package uy.dalviren.cadete.nav

import uy.dalviren.cadete.util.GeoDistance
import uy.dalviren.cadete.util.LatLng

/**
 * Avanza la ruta GPS a GPS: proyecta la posición del repartidor sobre la ruta, encuentra la maniobra
 * actual y siguiente, y detecta desvío de ruta.
 *
 * Conserva un índice de segmento para buscar el más cercano en una ventana deslizante alrededor de él.
 *
 * @param route Ruta proyectada; con menos de 2 puntos se considera llegada.
 */
class RouteTracker(private val route: RouteGeometry) {
    /** Acumulado de distancia sobre la polilínea: [i] = metros hasta el punto i. Se calcula una vez. */
    private val cumulativeM: DoubleArray = DoubleArray(route.points.size).also { arr ->
        for (i in 1 until route.points.size) {
            arr[i] = arr[i - 1] + GeoDistance.haversineMeters(
                route.points[i - 1].lat, route.points[i - 1].lng,
                route.points[i].lat, route.points[i].lng
            )
        }
    }

    /** Distancia total de la polilínea (no la de la ruta, aunque suele estar cerca). */
    private val totalPolylineM: Double = cumulativeM.lastOrNull() ?: 0.0

    /** Índice del último segmento donde se encontró el mínimo. La siguiente búsqueda se centra acá. */
    private var lastSegmentIndex: Int = 0

    /** Conteo de streak de desvío y su timestamp de inicio (histéresis de 3 updates / 5 segundos). */
    private var offRouteStreak: Int = 0
    private var offRouteStreakStartMs: Long = 0L

    /**
     * Timestamp del último recálculo aceptado. Stored as a Long.MIN_VALUE / 2 start so that
     * nowMs - lastRerouteMs cannot overflow and the first call passes.
     */
    private var lastRerouteMs: Long = Long.MIN_VALUE / 2

    /**
     * Procesa una actualización de GPS y devuelve el estado de guía actualizado.
     */
    fun update(
        lat: Double,
        lng: Double,
        accuracyM: Double?,
        bearing: Double?,
        speed: Double?,
        nowMs: Long,
    ): NavState {
        val location = LatLng(lat, lng)
        val n = route.points.size
        // With fewer than two points there is no segment to project onto, so the fix is returned
        // unsnapped and reported as arrived.
        if (n < 2) {
            return NavState(
                location, 0, 0.0, 0.0, route.maneuvers.firstOrNull(),
                null, 0.0, offRoute = false, arrived = true
            )
        }

        // 1) Índice del segmento más cercano, en una ventana deslizante sobre el último índice.
        val lo = (lastSegmentIndex - SEARCH_WINDOW).coerceAtLeast(0)
        // Capped at n - 2 so that s + 1 is always a valid point index. lo never exceeds hi because
        // lastSegmentIndex stays within 0..n-2.
        val hi = (lastSegmentIndex + SEARCH_WINDOW).coerceAtMost(n - 2)
        // This seed only gives the variable a value. bestDist starts at MAX_VALUE, so the first
        // loop pass always replaces it.
        var bestProjection = GeoMath.projectPointToSegment(location, route.points[lo], route.points[lo + 1])
        var bestDist = Double.MAX_VALUE
        var bestSeg = lo
        for (s in lo..hi) {
            val proj = GeoMath.projectPointToSegment(location, route.points[s], route.points[s + 1])
            if (proj.distanceM < bestDist) {
                bestDist = proj.distanceM
                bestSeg = s
                bestProjection = proj
            }
        }
        // The window moves at most SEARCH_WINDOW segments per update, so a large jump along the
        // route is caught up over several fixes.
        lastSegmentIndex = bestSeg

        // 2) Distancia total recorrida (acumulado hasta bestSeg más el fragmento hasta el punto proyectado).
        val walkedSoFar = cumulativeM[bestSeg] + GeoDistance.haversineMeters(
            route.points[bestSeg].lat, route.points[bestSeg].lng,
            bestProjection.snapped.lat, bestProjection.snapped.lng
        )
        // Clamped because the walked distance can exceed the polyline total near the end.
        val remainingM = (totalPolylineM - walkedSoFar).coerceAtLeast(0.0)

        // Estimación lineal de ETA: duración total escalada por la fracción de distancia restante.
        val etaS =
            if (totalPolylineM > 0.0) (remainingM / totalPolylineM) * route.totalDurationS else 0.0

        // 3) Maniobra actual: la más reciente cuyo beginShapeIndex <= bestSeg.
        val currentManeuver = route.maneuvers
            .lastOrNull { it.beginShapeIndex <= bestSeg } ?: route.maneuvers.firstOrNull()
        // indexOf compares data-class equality and returns the first equal maneuver.
        val currentIdx = currentManeuver?.let { route.maneuvers.indexOf(it) } ?: -1

        // 4) Siguiente maniobra, y distancia hasta su inicio medida por acumulado sobre la polilínea.
        val nextManeuver = if (currentIdx >= 0 && currentIdx + 1 < route.maneuvers.size) {
            route.maneuvers[currentIdx + 1]
        } else null
        val dToNext = if (nextManeuver != null) {
            // Clamped so that a beginShapeIndex outside the polyline cannot index past
            // cumulativeM.
            val beginIdx = nextManeuver.beginShapeIndex.coerceIn(0, route.points.size - 1)
            (cumulativeM[beginIdx] - walkedSoFar).coerceAtLeast(0.0)
        } else remainingM

        // 5) Detección de desvío con histéresis: offRouteStreak cuenta offRouteToleranceM overruns consecutivos durante al menos OFF_ROUTE_MIN_SPAN_MS.
        val offRouteToleranceM = OFF_ROUTE_BASE_M + (accuracyM ?: 0.0)
        if (bestDist > offRouteToleranceM) {
            // The span is timed from the first overrun of the current streak.
            if (offRouteStreak == 0) offRouteStreakStartMs = nowMs
            offRouteStreak += 1
        } else {
            // Any fix within tolerance ends the streak, so off-route requires consecutive
            // overruns.
            offRouteStreak = 0
        }
        // Both conditions must hold. Three overruns within 2 s do not count, and neither does a
        // single overrun lasting 10 s.
        val offRoute = offRouteStreak >= OFF_ROUTE_STREAK_COUNT
                && (nowMs - offRouteStreakStartMs) >= OFF_ROUTE_MIN_SPAN_MS

        // 6) Llegada.
        val arrived = remainingM <= ARRIVED_RADIUS_M

        return NavState(
            snapped = bestProjection.snapped,
            segmentIndex = bestSeg,
            remainingM = remainingM,
            remainingS = etaS,
            currentManeuver = currentManeuver,
            nextManeuver = nextManeuver,
            distanceToNextManeuverM = dToNext,
            offRoute = offRoute,
            arrived = arrived,
        )
    }

    /**
     * Devuelve true si [nowMs] está al menos [MIN_REROUTE_INTERVAL_MS] milisegundos después del
     * último recálculo aceptado.
     */
    fun shouldReroute(nowMs: Long): Boolean {
        // A true result records nowMs, so at most one true is returned per 10 s window.
        if (nowMs - lastRerouteMs < MIN_REROUTE_INTERVAL_MS) return false
        lastRerouteMs = nowMs
        return true
    }

    companion object {
        /** Ventana deslizante de búsqueda de segmento (3 → mira de 3 segmentos antes a 3 después del actual). */
        private const val SEARCH_WINDOW = 3

        /** Distancia base de desvío (offset) en metros antes de considerar el desvío (se suma la precisión). */
        private const val OFF_ROUTE_BASE_M = 40.0

        /** Conteo mínimo de streak consecutivos de desvío antes de emitir offRoute. */
        private const val OFF_ROUTE_STREAK_COUNT = 3

        /** Tiempo mínimo en milisegundos que el streak de desvío debe durar antes de emitir offRoute. */
        private const val OFF_ROUTE_MIN_SPAN_MS = 5000L

        /** Radio de llegada en metros (considera llegado cuando la distancia restante es <= este valor). */
        const val ARRIVED_RADIUS_M = 30.0

        /** Intervalo mínimo en milisegundos entre recálculos de ruta. */
        private const val MIN_REROUTE_INTERVAL_MS = 10000L
    }
}
