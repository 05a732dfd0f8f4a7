/*
 * A shared permission-result callback that never reads the grant map.
 */
package uy.dalviren.cadete.ui

internal val PermissionResultHandler = { _: Map<String, Boolean> -> }
