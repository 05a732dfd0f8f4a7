package uy.dalviren.cadete.nav

/** Forma del glifo de la maniobra. [ManeuverIcons.forType] traduce el código de maniobra a uno de estos. */
enum class ManeuverGlyph { START, DESTINATION, STRAIGHT, RIGHT, LEFT, UTURN, ROUNDABOUT }
