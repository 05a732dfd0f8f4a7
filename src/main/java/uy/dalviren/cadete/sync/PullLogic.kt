package uy.dalviren.cadete.sync

import uy.dalviren.cadete.data.api.dto.Shipment

/** Lógica pura del pull de envíos. Compara la respuesta del delta contra los
 * estados vistos localmente para detectar (a) altas nuevas en "requested",
 * (b) cancelaciones nuevas y (c) ids locales a borrar. */
object PullLogic {

    /**
     * Every list defaults to empty, so an empty response yields an empty Diff.
     */
    data class Diff(
        val newRequestedIds: List<Long> = emptyList(),
        val cancelledIds: List<Long> = emptyList(),
        val toDeleteIds: List<Long> = emptyList(),
    )

    /**
     * @param previousStates estados vistos localmente antes del pull
     *   (id -> state). id ausente = alta nunca vista localmente.
     * @param activeIds ids que se conservan aunque no vengan en la respuesta.
     * @param shipments la respuesta del delta tal cual llega del server.
     */
    fun diffNew(
        previousStates: Map<Long, String>,
        activeIds: List<Long>,
        shipments: List<Shipment>,
    ): Diff {
        /**
         * Kept as a set for the membership checks in toDeleteIds.
         */
        val returnedIds = shipments.map { it.id }.toSet()

        // Altas en "requested" sin estado previo local.
        val newRequestedIds = shipments
            .filter { it.state == "requested" && previousStates[it.id] == null }
            .map { it.id }

        // Cancelaciones que aparecieron desde el último pull. El check
        // `containsKey` evita notificar envíos que el cadete ni vio cargar.
        val cancelledIds = shipments
            .filter {
                // Without containsKey, an unseen id would also pass the != "cancelled" test.
                // Example: previous {1:"requested", 2:"cancelled"} and a response with 1, 2 and 3
                // all cancelled give cancelledIds [1].
                it.state == "cancelled" &&
                    previousStates.containsKey(it.id) &&
                    previousStates[it.id] != "cancelled"
            }
            .map { it.id }

        // Ids con estado previo que no están en `activeIds` ni vinieron en la
        // respuesta.
        val toDeleteIds = previousStates.keys.filter { it !in activeIds.toSet() && it !in returnedIds }

        /**
         * Example for toDeleteIds: previous keys {1,4,5}, activeIds [4] and returned {1} give
         * toDeleteIds [5].
         */
        return Diff(newRequestedIds, cancelledIds, toDeleteIds)
    }
}
