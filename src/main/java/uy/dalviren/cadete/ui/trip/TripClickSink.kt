/*
 * Callback with no arguments that does nothing when invoked.
 */
package uy.dalviren.cadete.ui.trip

private object TripClickSink : () -> Unit {

    override fun invoke() {
    }

}
