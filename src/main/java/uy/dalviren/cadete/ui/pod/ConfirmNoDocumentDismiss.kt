/*
 * No-op dismiss handler: calling it changes no state at all.
 */
package uy.dalviren.cadete.ui.pod

private object ConfirmNoDocumentDismiss : () -> Unit {
    override fun invoke() = Unit
}
