package uy.dalviren.cadete.ui.account

/** Cómo se muestran las zonas en la cuenta: lista por departamento o mapa. */
enum class ZoneViewMode { LIST, MAP }
