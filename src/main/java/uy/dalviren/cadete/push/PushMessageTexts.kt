package uy.dalviren.cadete.push

/**
 * Textos de las notificaciones push. Si el mensaje trae un título o texto no
 * vacío se usa ese; si no, se arma localmente a partir del código de tipo.
 */
object PushMessageTexts {

    private const val FALLBACK_TITLE = "Dalviren Express"
    private const val FALLBACK_BODY = "Toc\u00e1 para abrir la app."

    /**
     * Resuelve el título de la notificación.
     *
     * @param type código corto del tipo de aviso
     * @param title el título recibido en el mensaje, si lo hay
     */
    fun resolveTitle(type: String?, title: String?): String {
        // A null, empty or whitespace-only title counts as missing. For example, " " with type
        // "assigned" gives the local "assigned" title.
        val provided = title?.takeIf { it.isNotBlank() }
        if (provided != null) return provided
        return defaultTitle(type)
    }

    /**
     * Resuelve el texto de la notificación.
     *
     * @param type código corto del tipo de aviso
     * @param body el texto recibido en el mensaje, si lo hay
     */
    fun resolveBody(type: String?, body: String?): String {
        val provided = body?.takeIf { it.isNotBlank() }
        if (provided != null) return provided
        return defaultBody(type)
    }

    /**
     * Codes match exactly and case-sensitively. "Assigned" or a null type gets FALLBACK_TITLE.
     */
    private fun defaultTitle(type: String?): String = when (type) {
        "assigned" -> "Nuevo env\u00edo asignado"
        "unassigned" -> "Env\u00edo reasignado"
        "updated" -> "Env\u00edo actualizado"
        "cancelled" -> "Env\u00edo cancelado"
        "test" -> "Notificaci\u00f3n de prueba"
        else -> FALLBACK_TITLE
    }

    /**
     * Same codes as defaultTitle. Keep both lists in step.
     */
    private fun defaultBody(type: String?): String = when (type) {
        "assigned" -> "Ten\u00e9s un env\u00edo nuevo. Toc\u00e1 para verlo."
        "unassigned" -> "Un env\u00edo ya no est\u00e1 asignado a vos."
        "updated" -> "Un env\u00edo tuyo cambi\u00f3."
        "cancelled" -> "Un env\u00edo fue cancelado."
        "test" -> "Esto es una prueba de notificaciones."
        else -> FALLBACK_BODY
    }
}
