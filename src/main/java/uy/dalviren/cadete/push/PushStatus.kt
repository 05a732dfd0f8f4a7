/*
 * Builds the short status codes stored for push registration and turns them back into readable
 * labels. Fixed codes cover success, pending and missing permission, while the factory functions
 * write a category prefix followed by an HTTP code, a Play Services result or an exception
 * description. legibleLabel recognizes codes by those same prefixes. Exception-based codes are cut
 * to MAX_LENGTH characters.
 */
package uy.dalviren.cadete.push

/**
 * Códigos de estado del registro de notificaciones push y su etiqueta legible
 * ("Activas ✓", "Sin permiso", etc.).
 */
object PushStatus {
    const val OK = "ok"
    const val PENDIENTE = "pendiente"
    const val SIN_PERMISO = "sin_permiso"

    // Se recorta para no guardar mensajes largos por accidente.
    private const val MAX_LENGTH = 150

    fun tokenError(e: Throwable): String = truncate("error_token: ${describe(e)}")

    fun registroErrorHttp(code: Int): String = "error_registro: $code"

    fun registroErrorException(e: Throwable): String = truncate("error_registro: ${describe(e)}")

    fun sinPlayServices(code: Int): String = "sin_play_services: $code"

    /**
     * Keeps only the first max characters, so a 200-character code is stored as its first 150.
     */
    fun truncate(value: String, max: Int = MAX_LENGTH): String =
        if (value.length <= max) value else value.substring(0, max)

    /**
     * A null or blank message gives just the class name, such as "IOException"; otherwise the
     * result looks like "IOException: timeout".
     */
    private fun describe(e: Throwable): String {
        val msg = e.message
        return if (msg.isNullOrBlank()) {
            e.javaClass.simpleName
        } else {
            "${e.javaClass.simpleName}: $msg"
        }
    }

    fun legibleLabel(status: String?): String = when {
        status == null -> "Desconocido"
        status == OK -> "Activas ✓"
        status == SIN_PERMISO -> "Sin permiso"
        status == PENDIENTE -> "Verificando…"
        // Prefix checks run only after the exact matches, and any unrecognized string falls
        // through to "Desconocido".
        status.startsWith("error_token") -> "Error obteniendo token"
        status.startsWith("error_registro") -> "Error registrando"
        status.startsWith("sin_play_services") -> "Sin Google Play Services"
        else -> "Desconocido"
    }
}
