package uy.dalviren.cadete.ui.route

/** Reordenamiento de la ruta. Puro y testeable. */
object RouteOrder {

    fun <T> move(list: List<T>, from: Int, to: Int): List<T> {
        if (from == to || from !in list.indices || to !in list.indices) return list
        val out = list.toMutableList()
        // The target index applies after removal: move([a,b,c], 0, 2) gives [b,c,a].
        out.add(to, out.removeAt(from))
        return out
    }
}
