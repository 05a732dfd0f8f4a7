/*
 * Loads courier summary totals for a chosen period and publishes them as one observable UI state.
 * Each load turns the period into a pair of yyyy-MM-dd strings, cancels the earlier request and
 * starts a coroutine. That coroutine marks the state loading, asks the repository and writes back
 * either the data or the failure message. TODAY is requested as soon as the view model is created.
 */
package uy.dalviren.cadete.ui.summary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator

/** "yyyy-MM-dd" en Montevideo; uno por hilo porque SimpleDateFormat no es thread-safe. */
private val DATE_FORMAT = ThreadLocal.withInitial {
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("America/Montevideo")
    }
}

class SummaryViewModel : ViewModel() {
    private val _state = MutableStateFlow(SummaryUiState())
    val state: StateFlow<SummaryUiState> = _state

    // The request in flight; a new period cancels it, so an older answer never overwrites a newer one.
    private var loadJob: Job? = null

    init { load(SummaryPeriod.TODAY) }

    fun load(period: SummaryPeriod) {
        val (from, to) = rangeFor(period)
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Only period, loading and error change here, so the previous period's data stays in
            // the state while the new request runs.
            _state.value = _state.value.copy(period = period, loading = true, error = null)
            ServiceLocator.courierRepository.summary(from, to)
                // The repository turns a cancellation into a failure: a cancelled request stops here.
                .also { ensureActive() }
                .onSuccess { _state.value = _state.value.copy(loading = false, data = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message) }
        }
    }

    private fun rangeFor(period: SummaryPeriod): Pair<String, String> {
        val tz = TimeZone.getTimeZone("America/Montevideo")
        // The calendar and the formatter both use Montevideo time, so the dates follow that zone's
        // day whatever the device zone is.
        val today = java.util.Calendar.getInstance(tz).apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val todayStr = DATE_FORMAT.get()!!.format(today.time)
        return when (period) {
            SummaryPeriod.TODAY -> todayStr to todayStr
            SummaryPeriod.WEEK -> {
                // Setting DAY_OF_WEEK moves within the current week to its first day per the
                // calendar's locale; e.g. with Monday-first weeks, Thursday the 14th gives Monday
                // the 11th.
                val weekStart = (today.clone() as java.util.Calendar).apply {
                    set(java.util.Calendar.DAY_OF_WEEK, firstDayOfWeek)
                }
                DATE_FORMAT.get()!!.format(weekStart.time) to todayStr
            }
            SummaryPeriod.MONTH -> {
                val monthStart = (today.clone() as java.util.Calendar).apply {
                    set(java.util.Calendar.DAY_OF_MONTH, 1)
                }
                DATE_FORMAT.get()!!.format(monthStart.time) to todayStr
            }
            SummaryPeriod.PREVIOUS_MONTH -> {
                val firstDayPrev = (today.clone() as java.util.Calendar).apply {
                    // From March 31 the add clamps to February 28 or 29, then day 1 gives February
                    // 1, and the clone below takes that month's actual last day.
                    add(java.util.Calendar.MONTH, -1)
                    set(java.util.Calendar.DAY_OF_MONTH, 1)
                }
                val lastDayPrev = (firstDayPrev.clone() as java.util.Calendar).apply {
                    set(java.util.Calendar.DAY_OF_MONTH, getActualMaximum(java.util.Calendar.DAY_OF_MONTH))
                }
                DATE_FORMAT.get()!!.format(firstDayPrev.time) to DATE_FORMAT.get()!!.format(lastDayPrev.time)
            }
        }
    }
}
