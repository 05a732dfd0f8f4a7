/*
 * Four outcomes: Sent, RateLimited, WhatsAppUnavailable, or Error carrying a message.
 */
package uy.dalviren.cadete.data.repo

sealed class PhoneOtpRequestOutcome {
    object Sent : PhoneOtpRequestOutcome()
    object RateLimited : PhoneOtpRequestOutcome()
    object WhatsAppUnavailable : PhoneOtpRequestOutcome()
    data class Error(val message: String) : PhoneOtpRequestOutcome()
}
