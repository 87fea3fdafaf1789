/*
 * Shows saved rol records as cards and sends user actions back through the two constructor
 * callbacks. submitList swaps in a whole new list and redraws every row. Each bind wires up three
 * actions: tapping the card passes the entity to onItemClick; the delete button asks for
 * confirmation and then passes only the id to onEliminarClick; the PDF button opens
 * VisorPDFActivity, or shows a toast if the file is gone. The adapter never removes rows itself,
 * so a deletion appears only after the caller submits a new list.
 */
package com.ixbera.buquesoffline.ui.rol

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity

import java.io.File

/**
 * Adaptador para la lista de roles guardados.
 * Muestra tarjetas con información del rol y el botón VER PDF.
 */
class HistoricoRolAdapter(
    private val onEliminarClick: (Int) -> Unit,
    private val onItemClick: (RolEntity) -> Unit
) : RecyclerView.Adapter<HistoricoRolAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until the first submitList. The list is replaced as a
     * whole and never changed in place.
     */
    private var historico = listOf<RolEntity>()

    /**
     * notifyDataSetChanged rebinds every visible row with no diffing or animation.
     */
    fun submitList(list: List<RolEntity>) {
        historico = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rol_tarjeta, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(historico[position])
    }

    override fun getItemCount(): Int = historico.size

    /**
     * Declared inner so that the confirmation dialog can reach the adapter's onEliminarClick.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitulo: TextView = itemView.findViewById(R.id.tvTitulo)
        private val tvAccion: TextView = itemView.findViewById(R.id.tvAccion)
        private val tvFecha: TextView = itemView.findViewById(R.id.tvFecha)
        private val tvCuadro: TextView = itemView.findViewById(R.id.tvCuadro)
        private val btnVerPdf: ImageButton = itemView.findViewById(R.id.btnVerPdf)
        private val btnEliminar: ImageButton = itemView.findViewById(R.id.btnEliminar)

        /**
         * Listeners are set again on every bind because holders are recycled, and each lambda
         * captures the current rol.
         */
        fun bind(rol: RolEntity) {
            tvTitulo.text = rol.titulo
            
            // Maps the single-letter codes to labels; any other value, for example "X", is shown
            // unchanged.
            tvAccion.text = when (rol.accion) {
                "E" -> "Enrole"
                "D" -> "Desenrole"
                "A" -> "Activación"
                else -> rol.accion
            }
            
            // A null date is shown as "📅 ?", and a null cuadro is shown as "Sin cuadro".
            tvFecha.text = "📅 ${rol.fecha ?: "?"}"
            tvCuadro.text = "👥 ${rol.cuadro ?: "Sin cuadro"}"
            
            // Mostrar siempre el botón eliminar
            btnEliminar.visibility = View.VISIBLE
            btnEliminar.setOnClickListener {
                mostrarDialogoConfirmacion(rol.id)
            }
            
            // Click en el ítem completo
            itemView.setOnClickListener {
                onItemClick(rol)
            }
            
            // Solo muestra el botón PDF si hay ruta de archivo
            if (rol.pdfPath.isNullOrEmpty()) {
                // Visibility is set in both branches because a recycled holder may still show the
                // button from an earlier row that had a PDF.
                btnVerPdf.visibility = View.GONE
            } else {
                btnVerPdf.visibility = View.VISIBLE
                btnVerPdf.setOnClickListener {
                    // The file is checked when the button is clicked, not when the row is bound,
                    // so a file deleted after binding leads to the toast.
                    val file = File(rol.pdfPath)
                    if (file.exists()) {
                        val intent = Intent(itemView.context, VisorPDFActivity::class.java)
                        // The path is sent as a string extra under the key "pdf_path".
                        intent.putExtra("pdf_path", rol.pdfPath)
                        itemView.context.startActivity(intent)
                    } else {
                        Toast.makeText(itemView.context, "El archivo PDF no existe", 
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        /**
         * Only "Sí" calls onEliminarClick. "No" has a null listener, so it only closes the dialog.
         */
        private fun mostrarDialogoConfirmacion(id: Int) {
            AlertDialog.Builder(itemView.context)
                .setTitle("Eliminar rol")
                .setMessage("¿Estás seguro de eliminar este rol?")
                .setPositiveButton("Sí") { _, _ ->
                    onEliminarClick(id)
                }
                .setNegativeButton("No", null)
                .show()
        }
    }
}
