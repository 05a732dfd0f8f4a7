package uy.dalviren.cadete.nav

/** Nivel de aviso verbal durante la navegación. */
enum class VoiceCueLevel {
    /** Aviso verbal previo a la maniobra, disparado a [VoiceCue.FAR_M] metros. */
    FAR,

    /** Aviso verbal al llegar a la maniobra, disparado a [VoiceCue.NEAR_M] metros. */
    NEAR,

    /** Aviso verbal de llegada a destino. */
    ARRIVE,
}
