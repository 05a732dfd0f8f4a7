package uy.dalviren.cadete.nav

import android.content.Context
import android.location.Location

import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.notify.ArrivalNotifier

/**
 * Puente entre las ubicaciones que llegan al servicio de rastreo en segundo plano y el
 * [ArrivalLogic] puro. Mantiene el estado de permanencia y dispara la notificación "¿Llegaste?".
 *
 * El estado se guarda solo en memoria.
 */
object ArrivalWatcher {

    @Volatile private var visits: Map<String, ArrivalLogic.Visit> = emptyMap()

    /**
     * Procesa una ubicación reportada por el seguimiento en segundo plano. Lee los envíos
     * desde el caché local, evalúa la zona y, si corresponde, notifica.
     */
    suspend fun onLocation(context: Context, location: Location) {
        val shipments = ServiceLocator.shipmentRepository.getAllCached()
        val targets = shipments.flatMap { ArrivalLogic.targetsFor(it) }
        // A fix whose time is 0 takes the current clock, so dwell time still advances. Missing
        // accuracy is passed as null, not 0.
        val result = ArrivalLogic.step(
            visits,
            targets,
            ArrivalLogic.Fix(
                location.latitude,
                location.longitude,
                if (location.hasAccuracy()) location.accuracy.toDouble() else null,
                location.time.takeIf { it > 0 } ?: System.currentTimeMillis(),
            ),
        )
        visits = result.visits
        result.prompts.forEach { ArrivalNotifier.ask(context, it) }
    }
}
