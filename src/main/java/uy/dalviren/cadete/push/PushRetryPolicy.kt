package uy.dalviren.cadete.push

/**
 * Decisiones sobre cuándo reintentar el registro del token de notificaciones
 * y cuándo reportar su estado.
 */
object PushRetryPolicy {

    // Al volver a primer plano: reintentar siempre que el estado no sea "ok";
    // si es "ok", como mucho una vez por minuto.
    const val RESUME_THROTTLE_MS: Long = 60_000L

    // Reporte de estado: como máximo una vez cada 30 minutos salvo que el estado
    // haya cambiado.
    const val REPORT_THROTTLE_MS: Long = 30L * 60_000L

    // En el sync: reintentar solo si el estado no es "ok" y pasaron al menos
    // 15 minutos desde el último intento.
    const val SYNC_THROTTLE_MS: Long = 15L * 60_000L

    /**
     * A null status counts as not "ok" and always retries. With "ok", an attempt 30 s ago gives
     * false.
     */
    fun shouldRetryOnResume(status: String?, lastAttemptAt: Long, now: Long): Boolean =
        status != PushStatus.OK || now - lastAttemptAt >= RESUME_THROTTLE_MS

    /**
     * Both conditions must hold. An "ok" status never retries here.
     */
    fun shouldRetryOnSync(status: String?, lastAttemptAt: Long, now: Long): Boolean =
        status != PushStatus.OK && now - lastAttemptAt >= SYNC_THROTTLE_MS

    /**
     * A changed status is reported at once. An unchanged one waits 30 minutes.
     */
    fun shouldReportStatus(
        status: String?,
        lastReportedStatus: String?,
        lastReportedAt: Long,
        now: Long,
    ): Boolean = status != lastReportedStatus || now - lastReportedAt >= REPORT_THROTTLE_MS
}
