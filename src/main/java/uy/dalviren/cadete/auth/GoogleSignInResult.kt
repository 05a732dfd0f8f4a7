package uy.dalviren.cadete.auth

/**
 * A when expression over this sealed class must cover every subtype. Adding a result forces every
 * caller to handle it.
 */
sealed class GoogleSignInResult {
    data class Token(val idToken: String) : GoogleSignInResult()
    /** No hay cuenta de Google disponible en el teléfono. */
    object NoAccount : GoogleSignInResult()
    /** La app no está configurada para Google Sign-In. */
    object NotConfigured : GoogleSignInResult()
    object Cancelled : GoogleSignInResult()
    /**
     * The message may be the raw exception text.
     */
    data class Failed(val message: String) : GoogleSignInResult()
}
