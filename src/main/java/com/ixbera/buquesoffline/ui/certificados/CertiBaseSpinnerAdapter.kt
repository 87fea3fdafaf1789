package com.ixbera.buquesoffline.ui.certificados

import com.ixbera.buquesoffline.ui.tripulacion.TituloSpinnerAdapter

/**
 * The certificate types are (id, name) pairs like the titles, so they share the titles' adapter.
 */
typealias CertiBaseSpinnerAdapter = TituloSpinnerAdapter
