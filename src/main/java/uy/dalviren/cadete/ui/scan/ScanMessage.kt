package uy.dalviren.cadete.ui.scan

/**
 * As a private top-level class, this is visible only within this file.
 */
private data class ScanMessage(val text: String, val isError: Boolean)
