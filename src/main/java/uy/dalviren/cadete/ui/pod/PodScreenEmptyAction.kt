/*
 * Shared no-op action; invoking it does nothing at all.
 */
package uy.dalviren.cadete.ui.pod

/** No-op `() -> Unit`. */
internal object PodScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
