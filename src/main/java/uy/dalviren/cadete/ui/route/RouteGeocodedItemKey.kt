/*
 * Turns an index-and-stop key function into an index-only one by reading the stop from the
 * captured list.
 */
package uy.dalviren.cadete.ui.route

import uy.dalviren.cadete.data.api.dto.RouteStop

private class RouteGeocodedItemKey(
    private val key: (index: Int, item: RouteStop) -> Any,
    private val items: List<RouteStop>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
