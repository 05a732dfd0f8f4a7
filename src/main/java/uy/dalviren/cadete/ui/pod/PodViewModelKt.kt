package uy.dalviren.cadete.ui.pod

/**
 * Recipient check debounce delay in milliseconds: 600 means 0.6 seconds.
 */
private const val RECIPIENT_CHECK_DEBOUNCE_MS = 600L
