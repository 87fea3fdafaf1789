/*
 * Room row model for the titulacion table, one row per id.
 */
package com.ixbera.buquesoffline.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No foreign keys are declared, so Room never checks idTripulante or idTitulo.
 */
@Entity(tableName = "titulacion")
data class TitulacionEntity(
    @PrimaryKey
    val id: Int = 0,
    val idTripulante: Int,
    val nombre: String,
    val idTitulo: Int,
    val fechaEmision: String?,
    val fechaCaducidad: String?
)
