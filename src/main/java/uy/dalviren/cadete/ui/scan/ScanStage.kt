package uy.dalviren.cadete.ui.scan

/** The stages of the scan screen. */
internal enum class ScanStage { INTRO, SCANNING, SUMMARY, FINALIZING }
