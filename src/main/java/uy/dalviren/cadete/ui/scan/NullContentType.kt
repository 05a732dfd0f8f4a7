/*
 * Content-type selector that ignores its argument and returns null for every item.
 */
package uy.dalviren.cadete.ui.scan

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?) = null
}
