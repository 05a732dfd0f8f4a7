package uy.dalviren.cadete.ui.route

// Callback vacio (no hace nada).
private val RouteScreenNoOp = {}
