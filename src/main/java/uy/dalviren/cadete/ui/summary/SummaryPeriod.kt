/*
 * Selects which date range the summary screen asks the server for.
 */
package uy.dalviren.cadete.ui.summary

enum class SummaryPeriod { TODAY, WEEK, MONTH, PREVIOUS_MONTH }
