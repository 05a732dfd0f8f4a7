/*
 * Closed set of results from verifying a phone one-time code.
 */
package uy.dalviren.cadete.data.repo

sealed class PhoneOtpVerifyOutcome {
    object Success : PhoneOtpVerifyOutcome()
    object InvalidCode : PhoneOtpVerifyOutcome()
    /**
     * Any failure besides a wrong code, with its message.
     */
    data class Error(val message: String) : PhoneOtpVerifyOutcome()
}
