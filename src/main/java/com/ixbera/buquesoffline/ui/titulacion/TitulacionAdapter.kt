/*
 * Lists titulaciones, each showing its name and its issue and expiry dates. The initial list comes
 * from the constructor, and updateList replaces it and redraws every row. Tapping a row passes its
 * entity to onItemClick. The delete button opens a platform AlertDialog that names the item, and
 * only "Eliminar" passes the whole entity to onDeleteClick.
 */
package com.ixbera.buquesoffline.ui.titulacion

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.entity.TitulacionEntity

class TitulacionAdapter(
    private var titulaciones: List<TitulacionEntity>,
    private val onItemClick: (TitulacionEntity) -> Unit,
    private val onDeleteClick: (TitulacionEntity) -> Unit
) : RecyclerView.Adapter<TitulacionAdapter.TitulacionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitulacionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_titulacion, parent, false)
        return TitulacionViewHolder(view)
    }

    override fun onBindViewHolder(holder: TitulacionViewHolder, position: Int) {
        // Callbacks are handed to bind on every call because the holder is a nested class, not an
        // inner one, and has no access to the adapter's fields.
        val item = titulaciones[position]
        holder.bind(item, onItemClick, onDeleteClick)
    }

    override fun getItemCount(): Int = titulaciones.size

    /**
     * Replaces the reference without diffing, so every visible row rebinds.
     */
    fun updateList(nuevaLista: List<TitulacionEntity>) {
        titulaciones = nuevaLista
        notifyDataSetChanged()
    }

    class TitulacionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvTitulo: TextView = itemView.findViewById(R.id.tvTitulo)
        private val tvFechas: TextView = itemView.findViewById(R.id.tvFechas)
        private val btnEliminar: ImageButton = itemView.findViewById(R.id.btnEliminar)
        

        fun bind(
            titulacion: TitulacionEntity,
            onItemClick: (TitulacionEntity) -> Unit,
            onDeleteClick: (TitulacionEntity) -> Unit
        ) {
            tvTitulo.text = titulacion.nombre
            tvFechas.text = formatFechas(titulacion)

            // Clic normal
            itemView.setOnClickListener {
                onItemClick(titulacion)
            }

            // Clic en eliminar → confirmación
            btnEliminar.setOnClickListener {
                AlertDialog.Builder(itemView.context)
                    .setTitle("Eliminar titulación")
                    .setMessage("¿Estás seguro de que quieres eliminar ${titulacion.nombre}?")
                    .setPositiveButton("Eliminar") { _, _ ->
                        onDeleteClick(titulacion)
                    }
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
        }

        /**
         * A missing date becomes "??". For example, with an issue date X and no expiry date, the
         * result is "X → ??".
         */
        private fun formatFechas(titulacion: TitulacionEntity): String {
            val emision = titulacion.fechaEmision ?: "??"
            val caducidad = titulacion.fechaCaducidad ?: "??"
            return "$emision → $caducidad"
        }
    }
}
