package uy.dalviren.cadete.util

/** Cuántas zonas de un grupo están seleccionadas: ninguna, algunas o todas. */
enum class GroupSelectionState { NONE, SOME, ALL }

/** Lógica pura de selección de zonas (todo-o-nada por grupo). */
object ZoneSelection {

    /** Alterna DIRECTO la selección del id. Devuelve la lista nueva (sin duplicados). */
    fun toggle(current: List<Long>, id: Long): List<Long> =
        if (id in current) current - id else current + id

    fun groupSelectionState(groupZoneIds: List<Long>, selectedIds: List<Long>): GroupSelectionState {
        if (groupZoneIds.isEmpty()) return GroupSelectionState.NONE
        val sel = selectedIds.toSet()
        val count = groupZoneIds.count { it in sel }
        return when {
            count == 0 -> GroupSelectionState.NONE
            // For example, group [1,2,3] with selection [2] gives count 1, which is SOME.
            count == groupZoneIds.size -> GroupSelectionState.ALL
            else -> GroupSelectionState.SOME
        }
    }

    /** Todo-o-nada: si el grupo estaba ALL (todos presentes) lo saca; si no, lo agrega (unión, sin duplicados). */
    fun toggleGroup(selectedIds: List<Long>, groupZoneIds: List<Long>): List<Long> =
        if (groupZoneIds.isNotEmpty() && groupZoneIds.all { it in selectedIds }) {
            // Subtracting a set removes every occurrence of each group id, so the whole group
            // leaves the selection.
            selectedIds - groupZoneIds.toSet()
        } else {
            // Only ids not already selected are appended, so no selected id appears twice.
            selectedIds + groupZoneIds.filterNot { it in selectedIds }
        }
}
