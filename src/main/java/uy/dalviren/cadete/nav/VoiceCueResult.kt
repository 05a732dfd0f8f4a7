package uy.dalviren.cadete.nav

/**
 * Resultado de una evaluación de voz: el texto a hablar y su tipo.
 */
data class VoiceCueResult(val text: String, val level: VoiceCueLevel)
