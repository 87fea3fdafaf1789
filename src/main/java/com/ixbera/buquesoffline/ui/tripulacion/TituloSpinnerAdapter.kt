package com.ixbera.buquesoffline.ui.tripulacion

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Shows the name of each (id, name) pair. Position i is titulos[i], so callers read the id from
 * the same list.
 */
class TituloSpinnerAdapter(context: Context, titulos: List<Pair<Int, String>>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, titulos.map { it.second }) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
