/*
 * Room row model for the despacho table, one row per id, carrying idbuque and a nullable PDF path.
 */
package com.ixbera.buquesoffline.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "despacho")
data class DespachoEntity(
    @PrimaryKey
    val id: Int = 0,
    val idbuque: Int = 0,
    val titulo: String,
    val fecha: String?,
    val fechaCaducidad: String?,
    val distrito: String,
    val tripulantes: Int,
    val activo: Boolean,
    val pdfPath: String?
)
