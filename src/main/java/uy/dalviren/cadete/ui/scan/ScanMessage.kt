package uy.dalviren.cadete.ui.scan

/**
 * Internal, so ScanScreen and BarcodeCodeListener in other files of this package can use it.
 */
internal data class ScanMessage(val text: String, val isError: Boolean)
