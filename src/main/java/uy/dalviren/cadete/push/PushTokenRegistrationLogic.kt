package uy.dalviren.cadete.push

/**
 * Decisiones puras sobre el registro del token FCM, sin depender de Android.
 */
object PushTokenRegistrationLogic {

    /**
     * Decide si hay que registrar el token: cuando cambió el token o la versión
     * de la app desde el último registro.
     */
    fun shouldRegister(
        currentToken: String,
        currentAppVersion: Int,
        lastRegisteredToken: String?,
        lastRegisteredAppVersion: Int,
    ): Boolean =
        currentToken != lastRegisteredToken || currentAppVersion != lastRegisteredAppVersion
}
