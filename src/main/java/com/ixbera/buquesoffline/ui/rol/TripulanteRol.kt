package com.ixbera.buquesoffline.ui.rol

/**
 * Clase de datos para mostrar un tripulante con su cargo.
 */
data class TripulanteRol(
    val nombre: String,
    val cargo: String?,
    val esPatron: Boolean
)
