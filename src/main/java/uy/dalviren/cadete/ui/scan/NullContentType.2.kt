package uy.dalviren.cadete.ui.scan

/**
 * Returns null for every item, so all items share one content type.
 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
