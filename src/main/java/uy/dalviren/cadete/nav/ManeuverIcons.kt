package uy.dalviren.cadete.nav

/**
 * Traduce el código numérico de tipo de maniobra al glifo y la leyenda visibles.
 * Los códigos desconocidos se muestran como "Continuar".
 */
object ManeuverIcons {
    /**
     * Codes 7, 17–25 and anything above 27 reach else and look identical to 8.
     */
    fun forType(type: Int): ManeuverIcon = when (type) {
        in 1..3 -> ManeuverIcon(ManeuverGlyph.START, "Inicio")
        in 4..6 -> ManeuverIcon(ManeuverGlyph.DESTINATION, "Destino")
        8 -> ManeuverIcon(ManeuverGlyph.STRAIGHT, "Continuar")
        in 9..11 -> ManeuverIcon(ManeuverGlyph.RIGHT, "Girá a la derecha")
        12, 13 -> ManeuverIcon(ManeuverGlyph.UTURN, "Giro en U")
        in 14..16 -> ManeuverIcon(ManeuverGlyph.LEFT, "Girá a la izquierda")
        26, 27 -> ManeuverIcon(ManeuverGlyph.ROUNDABOUT, "Rotonda")
        else -> ManeuverIcon(ManeuverGlyph.STRAIGHT, "Continuar")
    }
}
