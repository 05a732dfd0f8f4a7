package uy.dalviren.cadete.data.repo

import uy.dalviren.cadete.data.api.dto.RecipientCheckResult

/**
 * Resultado de la consulta de destinatario.
 */
sealed class RecipientCheckOutcome {
    /**
     * Only this case carries a check result; the other outcomes carry none.
     */
    data class Success(val result: RecipientCheckResult) : RecipientCheckOutcome()

    /** Limite de consultas alcanzado; [message] es el mensaje del servidor, si lo hay. */
    data class RateLimited(val message: String?) : RecipientCheckOutcome()

    /** La consulta no esta disponible. */
    object Unavailable : RecipientCheckOutcome()
}
