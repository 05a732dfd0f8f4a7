/*
 * Holds one immutable snapshot of the account screen: the loaded profile and form options, the
 * editable contact and zone fields with their errors, a saving flag for each section, and zone-map
 * and update-check status. The defaults describe an idle, empty screen.
 */
package uy.dalviren.cadete.ui.account

import uy.dalviren.cadete.data.api.dto.FormOptions
import uy.dalviren.cadete.data.api.dto.Profile
import uy.dalviren.cadete.data.api.dto.ZonesGeoData

/**
 * ProfileFormLogic compares zone lists against the profile as sets, so order and duplicates never
 * count as changes. A blank phone matches a profile phone of null.
 */
data class AccountUiState(
    val isLoading: Boolean = false,
    val profile: Profile? = null,
    val options: FormOptions? = null,
    val offline: Boolean = false,
    val error: String? = null,
    val phone: String = "",
    val vehicle: String? = null,
    val zoneIds: List<Long> = emptyList(),
    val superExpressZoneIds: List<Long> = emptyList(),
    val phoneError: String? = null,
    val zonesError: String? = null,
    val savingContact: Boolean = false,
    val savingZones: Boolean = false,
    val savingSuperExpressZones: Boolean = false,
    val snackbar: String? = null,
    val zoneViewMode: ZoneViewMode = ZoneViewMode.LIST,
    val zoneGeo: ZonesGeoData? = null,
    val zoneGeoLoading: Boolean = false,
    val geoError: String? = null,
    val updateChecking: Boolean = false,
    val updateMessage: String? = null,
)
