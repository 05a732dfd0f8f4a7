package uy.dalviren.cadete.ui.login

/**
 * Screen steps, checked with isPhoneValid and isCodeValid respectively.
 */
enum class PhoneLoginStep {
    /** Recolecta el celular (8 dígitos nacionales). */
    PHONE,
    /** Recolecta el código de verificación de 6 dígitos. */
    CODE,
}
