package uy.dalviren.cadete.util

object DeadlineDisplay {
    /** Ventana "vence pronto": menos de 1 hora. */
    private const val WARN_WINDOW_MS = 60L * 60 * 1000

    /**
     * Decide el color del deadline. Puro (sin Android), con un "ahora"
     * inyectable para poder probarlo con un instante fijo.
     */
    fun colorFor(deadlineTs: Long?, lateRisk: Boolean, nowMs: Long = System.currentTimeMillis()): DeadlineColor = when {
        deadlineTs == null -> DeadlineColor.NONE
        // Checked before lateRisk, so an overdue deadline is always red.
        deadlineTs < nowMs -> DeadlineColor.RED
        // Exactly one hour left is not orange.
        lateRisk || (deadlineTs - nowMs) < WARN_WINDOW_MS -> DeadlineColor.ORANGE
        else -> DeadlineColor.NONE
    }
}
