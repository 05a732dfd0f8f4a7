package uy.dalviren.cadete.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Abre Google Maps externo en la ubicación indicada. Usa el esquema
 * `google.navigation:` (navegación turn-by-turn) contra la app; si no está
 * instalada, degrada a `geo:` (cualquier app de apertura genérica), y si
 * tampoco hay app, a la URL web de [mapsUrl] (o una armada con las coordenadas).
 */
fun openInGoogleMaps(context: Context, lat: Double?, lng: Double?, label: String? = null, mapsUrl: String? = null) {
    if (lat != null && lng != null) {
        try {
            val uri = Uri.parse("google.navigation:q=$lat,$lng")
            // With setPackage, a missing Maps app makes startActivity throw
            // ActivityNotFoundException, which sends control to the geo: fallback.
            val intent = Intent(Intent.ACTION_VIEW, uri).apply { setPackage("com.google.android.apps.maps") }
            context.startActivity(intent)
            return
        } catch (e: ActivityNotFoundException) {
            try {
                // The label goes in parentheses after the coordinates, and only when it is not
                // blank.
                val query = if (label.isNullOrBlank()) "$lat,$lng" else "$lat,$lng($label)"
                val uri = Uri.parse("geo:$lat,$lng?q=$query")
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return
            } catch (e: ActivityNotFoundException) {
                // sin app alguna: cae al fallback web de abajo
            }
        }
    }
    // An explicit mapsUrl wins over the coordinate URL. With neither, nothing opens.
    val fallback = mapsUrl ?: if (lat != null && lng != null) {
        "https://www.google.com/maps/dir/?api=1&destination=$lat,$lng"
    } else {
        null
    }
    if (!fallback.isNullOrBlank()) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallback)))
        } catch (e: ActivityNotFoundException) {
            // sin app de maps ni navegador: no hay a donde caer
        }
    }
}

/**
 * Abre el itinerario completo en Google Maps externo: la última parada es el
 * destino y las anteriores, en su orden, son waypoints.
 */
fun openRouteInGoogleMaps(context: Context, stops: List<Pair<Double, Double>>) {
    if (stops.isEmpty()) return
    val destination = stops.last()
    // With stops A, B, C, the destination is C and the waypoints are A|B in that order.
    val waypoints = stops.dropLast(1)
    val url = buildString {
        append("https://www.google.com/maps/dir/?api=1")
        append("&destination=${destination.first},${destination.second}")
        if (waypoints.isNotEmpty()) {
            append("&waypoints=")
            append(waypoints.joinToString("|") { "${it.first},${it.second}" })
        }
    }
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // sin app de maps ni navegador: no hay a donde caer
    }
}
