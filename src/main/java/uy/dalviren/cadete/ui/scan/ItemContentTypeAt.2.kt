package uy.dalviren.cadete.ui.scan

internal class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * i must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
