package uy.dalviren.cadete.nav

import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop
import uy.dalviren.cadete.util.GeoDistance

/**
 * Detección de "llegué" a un punto de un pedido.
 *
 * Lógica pura, sin Android: [step] recibe el estado de las visitas + la lista de
 * objetivos + un fix, y devuelve el estado actualizado + los "llegué" a notificar.
 *
 *  - Radio = accuracy del FIX acotado a [80 .. 150] m. Si la accuracy del fix
 *    supera [MAX_USABLE_ACCURACY_M] (150), NO toca absolutamente nada.
 *  - Se cuenta el tiempo dentro del radio; al salir por más de
 *    [radiusM]+[LEAVE_MARGIN_M]: si juntó [MIN_DWELL_MS] (25 s) dispara, si no
 *    se descarta la visita.
 *  - Un dwell de [LONG_DWELL_MS] (5 min) dentro del radio dispara sin esperar a salir.
 *  - Cada visita dispara UNA sola vez (anti-spam).
 */
object ArrivalLogic {
  /** Tipo de parada de un pedido. */
  enum class Step { PICKUP, DROPOFF }

  /**
   * key combines id and step, so the pickup and dropoff of one shipment keep separate visits.
   */
  data class Target(
    val shipmentId: Long,
    val shipmentName: String,
    val step: Step,
    /** Nombre de la parada. */
    val placeName: String,
    val lat: Double,
    val lng: Double,
  ) {
    /** Clave única por punto DENTRO de un pedido. */
    val key: String get() = "$shipmentId:$step"
  }

  /** Un fix mínimo de ubicación (propio de esta capa, sin android.location.Location). */
  data class Fix(
    val lat: Double,
    val lng: Double,
    val accuracyM: Double?,
    val timeMs: Long,
  )

  /**
   * Estado de una visita a un punto. Se guarda el [bestFix] (el más preciso
   * visto dentro del radio) para reportar la posición más precisa conocida al
   * disparar.
   */
  data class Visit(
    val firstInsideMs: Long,
    val lastInsideMs: Long,
    val bestFix: Fix,
    /** ¿Ya se emitió el disparo para esta visita? → uno solo (anti-spam). */
    val prompted: Boolean = false,
  ) {
    /** Tiempo entre el primer y el último fix dentro del radio. */
    val dwellMs: Long get() = lastInsideMs - firstInsideMs
  }

  /** Un disparo: el punto y el mejor fix en el que se evaluó. */
  data class Prompt(val target: Target, val fixInside: Fix)

  data class Result(
    /** Visitas actualizadas, solo con los objetivos vigentes. */
    val visits: Map<String, Visit>,
    /** "Llegué" a notificar en este fix. */
    val prompts: List<Prompt>,
  )

  // ─── Umbrales ───────────────────────────────────────────────────────────────
  const val MIN_RADIUS_M = 80.0
  const val MAX_RADIUS_M = 150.0
  /** Accuracy máxima utilizable del fix; por encima, no tocar nada. */
  const val MAX_USABLE_ACCURACY_M = 150.0
  /** Margen requerido afuera del radio para dar por terminada una visita (anti "pasé caminando"). */
  const val LEAVE_MARGIN_M = 80.0

  /** Tiempo mínimo dentro del radio para disparar al salir: 25 s. */
  const val MIN_DWELL_MS = 25_000L

  /** Tiempo dentro del radio para disparar sin esperar a salir: 5 min. */
  const val LONG_DWELL_MS = 5L * 60_000L

  /** Estados donde tiene sentido navegar al retiro / entregar. */
  private val PICKUP_STATES = setOf("requested", "accepted")
  private val DROPOFF_STATES = setOf("picked_up", "in_transit")

  /**
   * Radio de llegada en METROS: el accuracy del fix ACOTADO a [80 .. 150].
   * accuracy null ⇒ 80 (el mínimo).
   */
  fun radiusM(accuracyM: Double?): Double {
    // Null becomes 0, which the clamp raises to 80. E.g. 40 → 80, 120 → 120, 200 → 150.
    val acc = accuracyM ?: 0.0
    return acc.coerceIn(MIN_RADIUS_M, MAX_RADIUS_M)
  }

  /** Destinos de navegación de UN pedido según su estado (orden retiro → entrega). */
  fun targetsFor(shipment: Shipment): List<Target> {
    val out = mutableListOf<Target>()
    val pickup = shipment.pickup
    // States must match exactly. A state in neither set yields an empty list.
    if (shipment.state in PICKUP_STATES && pickup.lat != null && pickup.lng != null) {
      out += Target(shipment.id, shipment.name, Step.PICKUP, pickup.name ?: "el punto de retiro", pickup.lat, pickup.lng)
    }
    val dropoff = shipment.dropoff
    if (shipment.state in DROPOFF_STATES && dropoff.lat != null && dropoff.lng != null) {
      out += Target(shipment.id, shipment.name, Step.DROPOFF, dropoff.name ?: "el punto de entrega", dropoff.lat, dropoff.lng)
    }
    return out
  }

  /**
   * Un paso de la detección sobre el vigente [visits] con un [fix].
   *
   * Un fix con accuracy > [MAX_USABLE_ACCURACY_M] no toca nada (ni crea, ni resetea,
   * ni dispara). [targets] manda la poda: lo que no esté en la lista se descarta.
   */
  fun step(
    visits: Map<String, Visit>,
    targets: List<Target>,
    fix: Fix,
  ): Result {
    // Pruning runs before the accuracy check, so even an unusable fix drops visits whose target
    // left the list.
    val newVisits = visits.filterKeys { key -> targets.any { it.key == key } }.toMutableMap()
    val accuracy = fix.accuracyM
    // A null accuracy counts as usable and gets the 80 m radius.
    if (accuracy != null && accuracy > MAX_USABLE_ACCURACY_M) {
      return Result(newVisits, emptyList())
    }

    val radius = radiusM(accuracy)
    val prompts = mutableListOf<Prompt>()

    for (target in targets) {
      val dist = GeoDistance.haversineMeters(fix.lat, fix.lng, target.lat, target.lng)
      val current = newVisits[target.key]

      // Fixes between radius and radius + LEAVE_MARGIN_M match no branch and leave the visit as
      // is. E.g. at radius 100, 100–180 m changes nothing.
      when {
        // Dentro del radio → acumular tiempo y guardar el fix más preciso.
        dist <= radius -> {
          // The first fix inside gives a dwell of 0. Only later inside fixes add time.
          val updated = if (current == null) {
            Visit(firstInsideMs = fix.timeMs, lastInsideMs = fix.timeMs, bestFix = fix)
          } else {
            current.copy(
              lastInsideMs = fix.timeMs,
              bestFix = if (fix.accuracyMOrMax() < current.bestFix.accuracyMOrMax()) fix else current.bestFix,
            )
          }
          newVisits[target.key] = updated
          // A prompted visit still updates lastInsideMs and bestFix but never prompts again.
          if (!updated.prompted && updated.dwellMs >= LONG_DWELL_MS) {
            prompts += Prompt(target, updated.bestFix)
            newVisits[target.key] = updated.copy(prompted = true)
          }
        }

        // Salió más allá del margen: dispara si juntó [MIN_DWELL_MS], si no se descarta la visita.
        current != null && !current.prompted && dist > radius + LEAVE_MARGIN_M -> {
          // Dwell counts only from the first to the last fix inside. Time spent outside adds
          // nothing.
          if (current.dwellMs >= MIN_DWELL_MS) {
            prompts += Prompt(target, current.bestFix)
            newVisits[target.key] = current.copy(prompted = true)
          } else {
            // Dropping a short visit means re-entering starts a fresh dwell from zero.
            newVisits.remove(target.key)
          }
        }
      }
    }

    // A prompted visit is removed only when its target leaves targets, so coming back later does
    // not prompt again.
    return Result(newVisits, prompts)
  }

  private fun Fix.accuracyMOrMax(): Double = accuracyM ?: Double.MAX_VALUE
}
