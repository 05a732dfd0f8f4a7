package uy.dalviren.cadete.util

/**
 * Punto geografico [lat]/[lng] en grados, sin Android.
 */
data class LatLng(val lat: Double, val lng: Double)
