/*
 * Login screen state, with separate errors for Google and phone sign-in, plus the phone flow's
 * step, loading flag and resend cooldown in seconds.
 */
package uy.dalviren.cadete.ui.login

data class LoginUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val googleError: String? = null,
    val phoneStep: PhoneLoginStep = PhoneLoginStep.PHONE,
    val phoneLoading: Boolean = false,
    val phoneError: String? = null,
    val resendCooldownS: Int = 0,
)
