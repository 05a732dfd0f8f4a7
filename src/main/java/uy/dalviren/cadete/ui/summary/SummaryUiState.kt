/*
 * Snapshot the summary screen renders: selected period, loaded data, a loading flag and error
 * text.
 */
package uy.dalviren.cadete.ui.summary

import uy.dalviren.cadete.data.api.dto.SummaryData

data class SummaryUiState(
    val period: SummaryPeriod = SummaryPeriod.TODAY,
    val data: SummaryData? = null,
    val loading: Boolean = false,
    val error: String? = null
)
