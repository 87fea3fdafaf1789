/*
 * Holds one alternancia record. The ids default to 0, and the dates and pdfPath may be null.
 */
package com.ixbera.buquesoffline.data.entity

data class AlternanciaEntity(
    val id: Int = 0,
    val idbuque: Int = 0,
    val numDoc: String,
    val arte: String,
    val fecha: String?,
    val fechaCaducidad: String?,
    val tripulantes: Int,
    val activo: Boolean,
    val pdfPath: String?
)
