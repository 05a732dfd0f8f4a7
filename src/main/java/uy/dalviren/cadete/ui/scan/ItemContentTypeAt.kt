package uy.dalviren.cadete.ui.scan

/** Maps a list index to the content type of the item at that index. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same bounds rule as ItemKeyAt: index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
