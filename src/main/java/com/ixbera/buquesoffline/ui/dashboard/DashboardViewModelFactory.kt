/*
 * Builds DashboardViewModel with the repository it is given, for use by ViewModelProvider; any
 * other requested class fails with IllegalArgumentException.
 */
package com.ixbera.buquesoffline.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixbera.buquesoffline.data.database.DatabaseRepository

class DashboardViewModelFactory(private val repository: DatabaseRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DashboardViewModel::class.java)) {
            // The isAssignableFrom test above ensures T is DashboardViewModel or one of its
            // supertypes, so this cast holds.
            @Suppress("UNCHECKED_CAST")
            return DashboardViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
