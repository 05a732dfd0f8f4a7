package uy.dalviren.cadete.ui.account

import uy.dalviren.cadete.data.api.dto.Profile
import uy.dalviren.cadete.data.api.dto.ProfileUpdateBody

/**
 * Validación y armado del body PATCH para el perfil: teléfono de 8-9 dígitos
 * tras sacar el "598" del país; zonas múltiples.
 */
object ProfileFormLogic {

    /**
     * Anchored, so only a leading 598 or +598 is removed.
     */
    private val COUNTRY_PREFIX = Regex("^\\+?598")

    /** 8+ y menos de 10 dígitos, con o sin código de país. */
    fun isPhoneValid(phone: String): Boolean {
        // Trimmed first so leading spaces don't block the anchored prefix; "+598 99 123 456"
        // leaves 8 digits, 99123456, which is valid.
        val noPrefix = phone.trim().replace(COUNTRY_PREFIX, "")
        val digits = noPrefix.filter { it.isDigit() }
        return digits.length in 8..9
    }

    /**
     * Body de texto para PATCH; null si no hay nada que cambiar.
     * Cada campo se manda solo si cambió (null = "no tocar").
     */
    fun contactUpdateBody(
        original: Profile,
        phone: String,
        vehicle: String?,
    ): ProfileUpdateBody? {
        val newPhone = phone.trim()
        // A null original phone compares as "", so an empty field is not a change.
        val phoneChanged = newPhone != (original.phone ?: "")
        val vehicleChanged = vehicle != original.vehicle
        if (!phoneChanged && !vehicleChanged) return null
        return ProfileUpdateBody(
            if (phoneChanged) newPhone else null,
            if (vehicleChanged) vehicle else null,
            null,
            null,
        )
    }

    /** Body de zonas; null si (como conjunto) no hay cambios. */
    fun zonesUpdateBody(original: Profile, zoneIds: List<Long>): ProfileUpdateBody? {
        // Order and duplicates are ignored in the comparison, but the list is sent as given.
        val changed = zoneIds.toSet() != original.zoneIds.toSet()
        return if (changed) ProfileUpdateBody(null, null, zoneIds, null) else null
    }

    /** Body de "zonas para super-express"; null si, como conjunto, no hay cambios. */
    fun superExpressZonesUpdateBody(
        original: Profile,
        zoneIds: List<Long>,
    ): ProfileUpdateBody? {
        val changed = zoneIds.toSet() != original.superExpressZoneIds.toSet()
        return if (changed) ProfileUpdateBody(null, null, null, zoneIds) else null
    }

    /** El label de versión a mostrar: "nombre (código)". */
    fun formatVersion(versionName: String, versionCode: Int): String =
        "$versionName ($versionCode)"

    /** "play" → "Play", cualquier otra cosa → "web". */
    fun channelLabel(channel: String): String = when (channel) {
        "play" -> "Play"
        else -> "web"
    }
}
