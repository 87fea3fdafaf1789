package com.ixbera.buquesoffline.data.entity

/**
 * Holds one buque's data. Only id has a default, and ccfpo is the only Int.
 */
data class BuqueEntity(
    val id: Int = 0,
    val nombre: String,
    val matricula: String,
    val armador: String,
    val rbpcag: String,
    val ccfpo: Int,
    val nib: String,
    val usuario: String,
    val clave: String
)
