package uy.dalviren.cadete.nav

/** Ícono y leyenda de una maniobra, derivados del código de tipo de maniobra. */
data class ManeuverIcon(val glyph: ManeuverGlyph, val label: String)
