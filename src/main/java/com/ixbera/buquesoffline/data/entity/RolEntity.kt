/*
 * Room row model for the rol table, one row per id, tied through idbuque.
 */
package com.ixbera.buquesoffline.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * puertoE and puertoS default to null, so callers may omit them; dates stay nullable strings.
 */
@Entity(tableName = "rol")
data class RolEntity(
    @PrimaryKey
    val id: Int = 0,
    val idbuque: Int = 0,
    val titulo: String,
    val fecha: String?,
    val accion: String,
    val cuadro: String?,
    val condiciones: String?,
    val coberturaRadio: String?,
    val activo: Boolean,
    val pdfPath: String?,
    val puertoE: Int? = null,
    val puertoS: Int? = null
)
