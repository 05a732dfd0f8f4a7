package uy.dalviren.cadete.util

/**
 * Zone geometry helpers: converting GeoJSON-style `[lng, lat]` rings into
 * [LatLng] polygons, bounding boxes and centroids.
 */
object ZoneGeometry {

    /** Converts a GeoJSON-style `[[lng, lat]]` ring into [LatLng] points, dropping
     *  malformed entries (fewer than 2 coordinates). */
    fun ringToLatLng(ring: List<List<Double>>): List<LatLng> =
        ring.mapNotNull { coord ->
            val lng = coord.getOrNull(0) ?: return@mapNotNull null
            val lat = coord.getOrNull(1) ?: return@mapNotNull null
            // GeoJSON stores longitude first, so the pair is swapped here. Any third coordinate is
            // ignored.
            LatLng(lat, lng)
        }

    /** Converts a list of GeoJSON-style rings (one per polygon) into one [LatLng]
     *  list per polygon. */
    fun polygonsToLatLng(polygons: List<List<List<Double>>>): List<List<LatLng>> =
        polygons.map { ringToLatLng(it) }

    /** Plain lat/lng bounding box across all [points]; null if [points] is empty. */
    fun boundingBox(points: List<LatLng>): GeoBoundingBox? {
        // Min/max over plain degrees, with no wrap-around handling at ±180 longitude.
        if (points.isEmpty()) return null
        var north = points[0].lat
        var south = points[0].lat
        var east = points[0].lng
        var west = points[0].lng
        // The first point is visited again harmlessly, since the seeds already hold its values.
        for (point in points) {
            if (point.lat > north) north = point.lat
            if (point.lat < south) south = point.lat
            if (point.lng > east) east = point.lng
            if (point.lng < west) west = point.lng
        }
        return GeoBoundingBox(north, south, east, west)
    }

    /** Plain average of [points]' lat/lng; null if [points] is empty. */
    fun centroid(points: List<LatLng>): LatLng? {
        if (points.isEmpty()) return null
        // This is the mean of the vertices, not the area centroid. A ring closed by repeating its
        // first point weights that point twice, e.g. a closed 4-point square gives 5 vertices.
        val lat = points.sumOf { it.lat } / points.size
        val lng = points.sumOf { it.lng } / points.size
        return LatLng(lat, lng)
    }

}
