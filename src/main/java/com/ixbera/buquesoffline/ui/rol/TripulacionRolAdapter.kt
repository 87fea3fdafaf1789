/*
 * Lists crew members in Android's built-in two-line row, with the name on the first line and the
 * cargo on the second, and marks the patrón with a crown icon. submitList replaces the whole list
 * and redraws all rows. Rows have no click handling.
 */
package com.ixbera.buquesoffline.ui.rol

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbera.buquesoffline.R

/**
 * Adaptador para mostrar la tripulación con el cargo correspondiente.
 */
class TripulacionRolAdapter : RecyclerView.Adapter<TripulacionRolAdapter.ViewHolder>() {

    private var tripulantes = listOf<TripulanteRol>()

    fun submitList(list: List<TripulanteRol>) {
        tripulantes = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(tripulantes[position])
    }

    override fun getItemCount(): Int = tripulantes.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvNombre: TextView = itemView.findViewById(android.R.id.text1)
        private val tvCargo: TextView = itemView.findViewById(android.R.id.text2)

        fun bind(tripulante: TripulanteRol) {
            tvNombre.text = tripulante.nombre
            // A null cargo is shown as "Sin cargo".
            tvCargo.text = tripulante.cargo ?: "Sin cargo"
            
            // Destacar patrón con icono
            if (tripulante.esPatron) {
                // The crown is placed as a left compound drawable.
                tvNombre.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_crown, 0, 0, 0)
            } else {
                // Clears the icon because recycled rows would otherwise keep the crown from an
                // earlier patrón.
                tvNombre.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }
}
