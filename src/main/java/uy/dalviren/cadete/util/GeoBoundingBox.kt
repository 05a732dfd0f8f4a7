package uy.dalviren.cadete.util

/**
 * Caja de coordenadas [south, north] x [west, east].
 */
data class GeoBoundingBox(val north: Double, val south: Double, val east: Double, val west: Double)
