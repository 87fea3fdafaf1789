/*
 * Loads the ship record and crew list once, in viewModelScope, when the view model is built. It
 * exposes the ship name and crew count as read-only state flows, which hold an empty string and
 * zero until the load finishes.
 */
package com.ixbera.buquesoffline.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixbera.buquesoffline.data.database.DatabaseRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(private val repository: DatabaseRepository) : ViewModel() {
    private val _buqueNombre = MutableStateFlow("")
    val buqueNombre: StateFlow<String> = _buqueNombre

    private val _tripulantesActivos = MutableStateFlow(0)
    val tripulantesActivos: StateFlow<Int> = _tripulantesActivos

    init {
        viewModelScope.launch {
            val buque = repository.getBuque()
            // A missing ship record shows "Sin datos" rather than an empty name.
            _buqueNombre.value = buque?.nombre ?: "Sin datos"
            val tripulantes = repository.getAllTripulantes()
            // Counts every crew member the repository returns, with no filter applied.
            _tripulantesActivos.value = tripulantes.size
        }
    }
}
