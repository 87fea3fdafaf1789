/*
 * Holds one crew member's record: a vessel id, name, NIF, nullable dates kept as strings, an
 * optional title id and sign-off details, and four flags.
 */
package com.ixbera.buquesoffline.data.entity

data class TripulanteEntity(
    val id: Int = 0,
    val idbuque: Int = 0,
    val nombre: String,
    val nif: String,
    val cargo: String?,
    val fechaEmbarque: String?,
    val fechaReconocimiento: String?,
    val idTitulo: Int? = null,
    val fechaDesenrole: String? = null,
    val motivoDesenrole: String? = null,
    val patron: Boolean,
    val lista: Boolean,
    val enrole: Boolean,
    val desenrole: Boolean
)
