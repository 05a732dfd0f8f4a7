/*
 * Formats amounts with '.' as the thousands separator and ',' as the decimal mark, with a prefix
 * for UYU and USD, and parses that number format back to a Double.
 */
package uy.dalviren.cadete.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private val moneySymbols = DecimalFormatSymbols(Locale.US).apply {
    groupingSeparator = '.'
    decimalSeparator = ','
}

private val integerMoneyFormat = DecimalFormat("#,##0", moneySymbols)
private val decimalMoneyFormat = DecimalFormat("#,##0.00", moneySymbols)

fun formatMoney(amount: Double?, currency: String?): String {
    // A null amount is formatted as zero, e.g. "$ 0" for UYU.
    val value = amount ?: 0.0
    return when (currency) {
        "UYU" -> "$ ${formatUyu(value)}"
        "USD" -> "US$ ${decimalMoneyFormat.format(value)}"
        else -> {
            val base = formatUyu(value)
            // Other codes go after the number, e.g. "1.234 EUR"; a null or blank code shows the
            // bare number.
            if (currency.isNullOrBlank()) base else "$base $currency"
        }
    }
}

/**
 * Whole values drop the decimals: 1234.0 gives "1.234", while 1234.5 gives "1.234,50".
 */
private fun formatUyu(value: Double): String =
    if (value % 1.0 == 0.0) integerMoneyFormat.format(value) else decimalMoneyFormat.format(value)

/**
 * Inverse of formatMoney's number: "1.234,50" gives 1234.5 ('.' groups thousands, ',' is the
 * decimal mark). Blank or unreadable text gives null.
 */
fun parseMoney(text: String): Double? {
    val t = text.trim()
    if (t.isEmpty()) return null
    return t.replace(".", "").replace(',', '.').toDoubleOrNull()
}
