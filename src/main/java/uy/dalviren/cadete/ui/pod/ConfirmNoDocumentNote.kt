/*
 * No-op note handler: the given note is ignored and nothing is stored.
 */
package uy.dalviren.cadete.ui.pod

private object ConfirmNoDocumentNote : (String) -> Unit {
    override fun invoke(note: String) = Unit
}
