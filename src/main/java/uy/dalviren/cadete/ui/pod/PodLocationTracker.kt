package uy.dalviren.cadete.ui.pod

import kotlin.math.roundToInt

/**
 * Rastrea la mejor ubicación reciente durante una recolección/entrega,
 * decidiendo cuándo habilitar "Confirmar" y graduando la precisión.
 *
 * - Acumula fixes mientras llega una ubicación precisa en lugar de trabar
 *   la confirmación ante el primer dato impreciso del GPS.
 * - Si el GPS no llega a una precisión buena dentro del timeout, NO bloquea la operación: se
 *   permite confirmar con la mejor ubicación disponible.
 * - Los fixes simulados sólo se marcan con [Fix.isMock]; no se descartan acá.
 *
 * Clase pura (sin dependencia de Android/location) para que la regla sea testeable.
 */
class PodLocationTracker(
    private val maxAccuracyM: Double = 50.0,
    /** Fixes con más antigüedad que esto se descartan. */
    private val maxFixAgeMs: Long = 120_000L,
    /** Cuánto tiempo se espera un fix bueno antes de permitir confirmar con el mejor disponible. */
    private val timeoutMs: Long = 30_000L,
) {
    data class Fix(
        val lat: Double,
        val lng: Double,
        val accuracyM: Double?,
        val atMs: Long,
        val isMock: Boolean = false,
    )

    enum class Status { LOCATING, GOOD, IMPRECISE }

    private var startedAtMs: Long? = null
    private val fixes = mutableListOf<Fix>()

    fun start(nowMs: Long) {
        startedAtMs = nowMs
        // Restarting drops the previous operation's fixes.
        fixes.clear()
    }

    fun addFix(fix: Fix) {
        fixes += fix
    }

    private fun recentFixes(nowMs: Long): List<Fix> =
        fixes.filter { nowMs - it.atMs <= maxFixAgeMs }

    fun bestFix(nowMs: Long): Fix? =
        recentFixes(nowMs).minByOrNull { it.accuracyM ?: Double.MAX_VALUE }

    fun isPreciseFix(fix: Fix?): Boolean =
        fix != null && (fix.accuracyM ?: Double.MAX_VALUE) <= maxAccuracyM

    fun isTimedOut(nowMs: Long): Boolean {
        // Before start() it never times out.
        val s = startedAtMs ?: return false
        return nowMs - s >= timeoutMs
    }

    /** Se puede confirmar si hay un fix aceptable, o ya se agotó el tiempo de espera. */
    fun isConfirmEnabled(nowMs: Long): Boolean {
        val best = bestFix(nowMs)
        return isPreciseFix(best) || isTimedOut(nowMs)
    }

    /** Estado para la UI. */
    fun status(nowMs: Long): Status {
        val best = bestFix(nowMs)
        return when {
            isPreciseFix(best) -> Status.GOOD
            // A recent but imprecise fix reports IMPRECISE before the timeout, while confirming
            // stays disabled until the timeout, so this status does not imply confirm is enabled.
            best != null -> Status.IMPRECISE
            // Timed out with no recent fix still reports IMPRECISE; the text then shows "±? m".
            isTimedOut(nowMs) -> Status.IMPRECISE
            else -> Status.LOCATING
        }
    }

    /** Texto del panel de ubicación. */
    fun statusText(nowMs: Long): String {
        val best = bestFix(nowMs)
        // For example, 12.5 m shows as "13"; a missing accuracy shows "?".
        val accuracy = best?.accuracyM?.roundToInt()?.toString() ?: "?"
        return when (status(nowMs)) {
            Status.LOCATING -> "Ubicando…"
            Status.GOOD -> "Ubicación lista (±$accuracy m)"
            Status.IMPRECISE ->
                if (isTimedOut(nowMs))
                    "Ubicación imprecisa (±$accuracy m), se registra igual"
                else
                    "Ubicación imprecisa (±$accuracy m)"
        }
    }

    /** Antigüedad del mejor fix reciente, en segundos. */
    fun geoAgeS(nowMs: Long): Int? =
        bestFix(nowMs)?.let { ((nowMs - it.atMs) / 1000L).toInt() }

    fun bestLat(nowMs: Long): Double? = bestFix(nowMs)?.lat

    fun bestLng(nowMs: Long): Double? = bestFix(nowMs)?.lng

    fun bestAccuracyM(nowMs: Long): Double? = bestFix(nowMs)?.accuracyM

    /** True si algún fix reciente vino marcado como mock. */
    fun anyMockFix(nowMs: Long): Boolean = recentFixes(nowMs).any { it.isMock }
}
