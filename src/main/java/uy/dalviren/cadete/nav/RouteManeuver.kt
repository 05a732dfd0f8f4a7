package uy.dalviren.cadete.nav

/**
 * Una maniobra de giro dentro de la guía.
 */
data class RouteManeuver(
    val index: Int,
    /** Código numérico del tipo de maniobra. */
    val type: Int,
    /** Texto corto para la tarjeta, ej. "Gira a la derecha hacia Bvar. Artigas". */
    val instruction: String,
    /** Texto verbal previo, ej. "En 300 metros, gira a la derecha hacia Bvar. Artigas." */
    val verbalPre: String?,
    /** Texto verbal al momento del cambio, ej. "Ahora, gira a la derecha." */
    val verbalPost: String?,
    /** Nombres de las vías de esta maniobra, para mostrar "por Camino Melilla". */
    val streetNames: List<String>,
    /** Índice del punto en [RouteGeometry.points] donde empieza esta maniobra. */
    val beginShapeIndex: Int,
    /** Índice del punto en [RouteGeometry.points] donde termina esta maniobra. */
    val endShapeIndex: Int,
    /** Distancia de esta maniobra, en metros. */
    val distanceM: Double,
    /** Duración de esta maniobra, en segundos. */
    val durationS: Double,
)
