package uy.dalviren.cadete.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Day arithmetic for the reschedule date-picker, in the fixed zone Montevideo.
 *
 * Values are "yyyy-MM-dd", compared as strings (lexicographic ==
 * chronological for that format).
 */
object RescheduleDates {

    /** How far ahead a reschedule may be scheduled, in days. */
    const val MAX_DAYS_AHEAD = 14

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own. The Montevideo zone makes
     * "today" the local calendar day, not the UTC one.
     */
    private val DATE_FORMAT = ThreadLocal.withInitial {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("America/Montevideo")
        }
    }

    fun today(): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("America/Montevideo"))
        return DATE_FORMAT.get()!!.format(cal.time)
    }

    fun addDays(dateStr: String, days: Int): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("America/Montevideo"))
        // An unparseable date throws here instead of returning a fallback.
        cal.time = DATE_FORMAT.get()!!.parse(dateStr)!!
        cal.add(Calendar.DATE, days)
        return DATE_FORMAT.get()!!.format(cal.time)
    }

    /** A date is valid if it is today or later and within [maxDaysAhead] days ahead. */
    fun isValid(
        selected: String,
        today: String = today(),
        maxDaysAhead: Int = MAX_DAYS_AHEAD,
    ): Boolean {
        // String comparison is only chronological because both sides are zero-padded yyyy-MM-dd.
        if (selected < today) return false
        // The upper bound is inclusive. With the default 14, today through the 14th day after are
        // valid, 15 days in all.
        return selected <= addDays(today, maxDaysAhead)
    }
}
