package uy.dalviren.cadete.util

/**
 * Colores del deadline. Naranja = vence pronto
 * (<1h o `late_risk=true`); rojo = ya vencido.
 */
enum class DeadlineColor { NONE, ORANGE, RED }
