package uy.dalviren.cadete.util

import uy.dalviren.cadete.data.api.dto.RecipientCheckResult

/**
 * Display state for a drop-off "¿Figura en el padrón?" check: maps a
 * [RecipientCheckResult] (or a rate-limited answer) to a level and message.
 */
object RecipientCheckDisplay {

    /**
     * Possible outcomes:
     * - [MATCH]:        found and `isCustomer == true` — the person receiving is the registered holder.
     * - [MISMATCH]:     found, but someone else receives.
     * - [NOT_FOUND]:    not in the registry.
     * - [RATE_LIMITED]: too many attempts.
     */
    enum class Level { MATCH, MISMATCH, NOT_FOUND, RATE_LIMITED }

    /**
     * name is null for NOT_FOUND and RATE_LIMITED, and for MATCH or MISMATCH when the server sent
     * no usable name.
     */
    data class State(
        val level: Level,
        val message: String,
        val name: String? = null,
    )

    fun forResult(result: RecipientCheckResult): State {
        /**
         * A blank name counts as absent, so the message falls back to the generic padrón text and
         * State.name stays null.
         */
        val name = result.name?.takeIf { it.isNotBlank() }
        return when {
            // Branch order matters: a found holder wins first, and anything not found lands in
            // NOT_FOUND whatever isCustomer says.
            result.found && result.isCustomer -> State(
                Level.MATCH,
                if (name != null) "✓ $name — titular" else "✓ Figura en el padrón: recibe el titular",
                name,
            )
            // Found but not the holder. The name is still returned so the screen can show who is
            // registered.
            result.found && !result.isCustomer -> State(
                Level.MISMATCH,
                if (name != null) "$name — no es el titular" else "Figura en el padrón: recibe otra persona",
                name,
            )
            else -> State(Level.NOT_FOUND, "No figura en el padrón")
        }
    }

    /** Rate-limited state; uses [serverMessage] when given, otherwise a default message. */
    fun rateLimited(serverMessage: String?): State = State(
        Level.RATE_LIMITED,
        serverMessage ?: DEFAULT_RATE_LIMITED_MESSAGE,
    )

    private const val DEFAULT_RATE_LIMITED_MESSAGE = "Demasiados intentos, esperá un momento"
}
