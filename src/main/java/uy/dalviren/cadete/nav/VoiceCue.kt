package uy.dalviren.cadete.nav

/**
 * Dispara los avisos de voz por maniobra: al entrar en el umbral lejano se devuelve un "pre" por
 * única vez (solo en tramos largos), y al entrar en el cercano el "post". Cada maniobra dispara a lo
 * sumo dos veces durante el tramo.
 *
 * Cuando cambia la maniobra actual, se resetean las flags para que la siguiente pueda disparar.
 */
class VoiceCue {
    private var lastManeuverIndex: Int? = null
    private var farAnnounced: Boolean = false
    private var nearAnnounced: Boolean = false
    private var arrivedAnnounced: Boolean = false

    fun cueFor(
        maneuver: RouteManeuver?,
        distanceToManeuverM: Double,
        arrived: Boolean,
    ): VoiceCueResult? {
        // Arrival is checked first and announced once per instance. The flag is never reset.
        if (arrived) {
            if (arrivedAnnounced) return null
            arrivedAnnounced = true
            return VoiceCueResult("Llegaste a destino.", VoiceCueLevel.ARRIVE)
        }
        if (maneuver == null) return null

        // Cuando cambia la maniobra actual, limpiar las flags para que la siguiente pueda disparar.
        if (maneuver.index != lastManeuverIndex) {
            lastManeuverIndex = maneuver.index
            farAnnounced = false
            nearAnnounced = false
        }

        // Umbral lejano (único por maniobra).
        if (!farAnnounced && distanceToManeuverM <= FAR_M && maneuver.distanceM >= LONG_LEG_M) {
            farAnnounced = true
            return VoiceCueResult(maneuver.verbalPre ?: maneuver.instruction, VoiceCueLevel.FAR)
        }

        // Umbral cercano (único por maniobra).
        if (!nearAnnounced && distanceToManeuverM <= NEAR_M) {
            nearAnnounced = true
            return VoiceCueResult(maneuver.verbalPost ?: maneuver.instruction, VoiceCueLevel.NEAR)
        }

        return null
    }

    companion object {
        /** Umbral para aviso verbal "lejano" (previo a la maniobra). En metros. */
        const val FAR_M = 250.0

        /** Umbral para aviso verbal "cercano" (al llegar a la maniobra). En metros. */
        const val NEAR_M = 60.0

        /** Distancia mínima para considerar una maniobra como tramo largo que requiere aviso previo. En metros. */
        const val LONG_LEG_M = 300.0
    }
}
