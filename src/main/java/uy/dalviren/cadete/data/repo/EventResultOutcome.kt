/*
 * Three outcomes: Applied, Pending, or Rejected carrying a message.
 */
package uy.dalviren.cadete.data.repo

sealed class EventResultOutcome {
    object Applied : EventResultOutcome()
    object Pending : EventResultOutcome()
    data class Rejected(val message: String) : EventResultOutcome()
}
