package uy.dalviren.cadete.ui.login

/** Lógica pura de validación/nudges para la pantalla de login por teléfono (sin Android). */
object PhoneLoginFormLogic {

    private const val COUNTRY_PREFIX = "+598"
    const val RESEND_COOLDOWN_S = 60

    private fun digitsOnly(raw: String) = raw.filter { it.isDigit() }

    /** 8 dígitos que arrancan con 9 (celular uruguayo). */
    fun isPhoneValid(raw: String): Boolean {
        val d = digitsOnly(raw)
        // Non-digits are dropped first, so a formatted entry like "99 123 456" still passes.
        return d.length == 8 && d.startsWith("9")
    }

    /** Teléfono en E.164 a partir de los 8 dígitos nacionales (+598…). */
    fun fullPhone(raw: String): String = COUNTRY_PREFIX + digitsOnly(raw)

    /** Código de verificación: exactamente 6 dígitos. */
    fun isCodeValid(code: String): Boolean = code.length == 6 && code.all { it.isDigit() }

    /** Segundos restantes de cooldown antes de poder reenviar el código. */
    fun remainingCooldownS(requestedAtMs: Long, nowMs: Long, cooldownS: Int = RESEND_COOLDOWN_S): Int {
        val elapsed = (nowMs - requestedAtMs) / 1000
        val cooldown = cooldownS.toLong()
        // Clamped so a clock running backwards (now before the request) gives the full cooldown,
        // never more. Example: 15500 ms elapsed truncates to 15 s, leaving 45.
        return (cooldown - elapsed).coerceIn(0L, cooldown).toInt()
    }

    fun canResend(requestedAtMs: Long, nowMs: Long, cooldownS: Int = RESEND_COOLDOWN_S): Boolean =
        remainingCooldownS(requestedAtMs, nowMs, cooldownS) <= 0
}
