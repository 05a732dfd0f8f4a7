/*
 * Immutable holder for an optional push status string, null by default.
 */
package uy.dalviren.cadete.ui.account

data class AccountPushState(val status: String? = null)
