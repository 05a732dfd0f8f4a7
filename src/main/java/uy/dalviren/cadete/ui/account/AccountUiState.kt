package uy.dalviren.cadete.ui.account

import uy.dalviren.cadete.data.api.dto.FormOptions
import uy.dalviren.cadete.data.api.dto.Profile
import uy.dalviren.cadete.data.api.dto.ZonesGeoData

/**
 * Each section has its own saving flag, so contact, zones and super-express zones save
 * independently. Phone is never null: it is "" when absent, as contactUpdateBody compares it.
 */
data class AccountUiState(
    val loading: Boolean = false,
    val profile: Profile? = null,
    val options: FormOptions? = null,
    val offline: Boolean = false,
    val error: String? = null,
    val phone: String = "",
    val vehicle: String? = null,
    val zoneIds: List<Long> = emptyList(),
    val superExpressZoneIds: List<Long> = emptyList(),
    val phoneError: String? = null,
    val zoneError: String? = null,
    val savingContact: Boolean = false,
    val savingZones: Boolean = false,
    val savingSuperExpressZones: Boolean = false,
    val snackbarMessage: String? = null,
    val zoneViewMode: ZoneViewMode = ZoneViewMode.LIST,
    val zoneGeo: ZonesGeoData? = null,
    val zoneGeoLoading: Boolean = false,
    val zoneGeoError: String? = null,
    val checkingUpdate: Boolean = false,
    val updateCheckMessage: String? = null,
)
