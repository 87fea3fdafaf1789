package com.ixbera.buquesoffline.data.entity

/**
 * Holds one certificado record with string dates, a problemas flag and an optional pdfPath.
 */
data class CertificadoEntity(
    val id: Int = 0,
    val idbuque: Int = 0,
    val idcerti: Int = 0,
    val nombre: String,
    val fechaExpedicion: String?,
    val fechaCaducidad: String?,
    val problemas: Boolean,
    val pdfPath: String?
)
