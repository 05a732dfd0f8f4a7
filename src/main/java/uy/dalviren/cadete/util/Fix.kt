package uy.dalviren.cadete.util

/**
 * Fix de ubicacion desacoplado de Android.
 * [ageS]/[isMock] son opcionales.
 */
data class Fix(val lat: Double, val lng: Double, val accuracyM: Double?, val ageS: Int? = null, val isMock: Boolean = false)
