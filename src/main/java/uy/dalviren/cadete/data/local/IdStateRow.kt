/*
 * Holds just an id and a state string as a two-column row shape.
 */
package uy.dalviren.cadete.data.local

data class IdStateRow(val id: Long, val state: String)
