package uy.dalviren.cadete.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// ISO timestamps are UTC; event times are shown in Montevideo time.
private val isoFormat = ThreadLocal.withInitial {
    // 'Z' is a literal, so only exact second-precision UTC strings parse. Offsets or fractions
    // fail and take the fallbacks.
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
private val isoSpaceFormat = ThreadLocal.withInitial {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
private val eventDisplayFormat = ThreadLocal.withInitial {
    SimpleDateFormat("dd/MM HH:mm", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("America/Montevideo")
    }
}

fun nowIso(): String = isoFormat.get()!!.format(Date())

/** Shift an ISO timestamp earlier by [seconds]; returns [iso] unchanged if it can't be parsed. */
fun isoMinusSeconds(iso: String, seconds: Int): String {
    // The Long multiplication avoids Int overflow for large seconds.
    val d = try { isoFormat.get()!!.parse(iso) } catch (e: Exception) { null } ?: return iso
    return isoFormat.get()!!.format(Date(d.time - seconds * 1000L))
}

fun formatEventTime(raw: String): String {
    // The 'T' form is tried first, then the space-separated form, both read as UTC. If neither
    // parses, the raw text is shown.
    val date = try { isoFormat.get()!!.parse(raw) } catch (e: Exception) { null }
        ?: try { isoSpaceFormat.get()!!.parse(raw) } catch (e: Exception) { null }
        ?: return raw
    return eventDisplayFormat.get()!!.format(date)
}
