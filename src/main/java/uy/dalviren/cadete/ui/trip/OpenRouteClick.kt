/*
 * Click handler with no arguments that simply forwards to the route callback.
 */
package uy.dalviren.cadete.ui.trip

/** Delega en `onOpenRoute`. */
private class OpenRouteClick(private val onOpenRoute: () -> Unit) : () -> Unit {

    override fun invoke() {
        onOpenRoute()
    }

}
