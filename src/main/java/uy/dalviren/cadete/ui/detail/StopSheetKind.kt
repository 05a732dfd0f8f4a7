/*
 * Tells a pickup stop from a dropoff stop.
 */
package uy.dalviren.cadete.ui.detail

enum class StopSheetKind { PICKUP, DROPOFF }
