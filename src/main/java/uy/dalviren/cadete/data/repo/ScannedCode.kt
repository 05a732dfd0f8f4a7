package uy.dalviren.cadete.data.repo

/**
 * Interpreta lo que la camara leyo: extrae el token de un QR de seguimiento
 * (URL con `/logistics/track/{token}`), si lo es.
 */
object ScannedCode {

    /**
     * find matches anywhere, so scheme and host are ignored; the token ends at any other
     * character.
     */
    private val TRACK_REGEX = Regex("""/logistics/track/([A-Za-z0-9_\-]+)""")

    /**
     * Si lo escaneado es un QR de seguimiento, devuelve su TOKEN. Si no (codigo de barras,
     * texto libre), devuelve null.
     */
    fun trackingToken(code: String): String? =
        TRACK_REGEX.find(code.trim())?.groupValues?.get(1)
}
