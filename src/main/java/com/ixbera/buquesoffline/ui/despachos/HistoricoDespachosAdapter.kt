/*
 * Shows dispatch records in a RecyclerView, with each row giving the title, dates, district, an
 * active flag, a delete button and an optional PDF button. The owner replaces the whole list
 * through submitList, which redraws every row. Row taps and confirmed deletions go to the two
 * callbacks passed to the constructor, while PDF viewing starts VisorPDFActivity directly from the
 * row.
 */
package com.ixbera.buquesoffline.ui.despachos

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoricoDespachosAdapter(
    private val onEliminarClick: (Int) -> Unit,
    private val onItemClick: (DespachoEntity) -> Unit
) : RecyclerView.Adapter<HistoricoDespachosAdapter.ViewHolder>() {

    private var historico: List<DespachoEntity> = emptyList()

    /**
     * Keeps the given list reference as it is and redraws every row, since no per-item diff is
     * computed.
     */
    fun submitList(list: List<DespachoEntity>) {
        historico = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_despacho_historico, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(historico[position])
    }

    override fun getItemCount(): Int = historico.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitulo: TextView = itemView.findViewById(R.id.tvTitulo)
        private val tvFechas: TextView = itemView.findViewById(R.id.tvFechas)
        private val tvDistrito: TextView = itemView.findViewById(R.id.tvDistrito)
        private val tvEstado: TextView = itemView.findViewById(R.id.tvEstado)
        private val btnVerPdf: ImageButton = itemView.findViewById(R.id.btnVerPdf)
        private val btnEliminar: ImageButton = itemView.findViewById(R.id.btnEliminar)

        /**
         * Every view state, including listeners and button visibility, is set on each bind because
         * a recycled holder keeps whatever the previous row left on it.
         */
        fun bind(despacho: DespachoEntity) {
            tvTitulo.text = despacho.titulo
            // Null dates show as "?", and non-null ones go through formatFecha.
            val fechaFormateada = despacho.fecha?.let { formatFecha(it) } ?: "?"
            val caducidadFormateada = despacho.fechaCaducidad?.let { formatFecha(it) } ?: "?"
            tvFechas.text = "📅 $fechaFormateada · ⏳ $caducidadFormateada"
            tvDistrito.text = "📍 ${despacho.distrito ?: "Sin distrito"}"
            tvEstado.text = if (despacho.activo) "✅ ACTIVO" else "❌ INACTIVO"
            tvEstado.setTextColor(if (despacho.activo) Color.GREEN else Color.RED)

            // Mostrar botón eliminar para todos los despachos
            btnEliminar.visibility = View.VISIBLE
            // Only the id is passed on, and the deletion itself happens in onEliminarClick once
            // the user confirms.
            btnEliminar.setOnClickListener { mostrarDialogoConfirmacion(despacho.id) }

            itemView.setOnClickListener { onItemClick(despacho) }

            val pdfPath = despacho.pdfPath
            if (!pdfPath.isNullOrEmpty()) {
                btnVerPdf.visibility = View.VISIBLE
                btnVerPdf.setOnClickListener {
                    // The file is checked at click time, not bind time, so a PDF removed after
                    // binding shows a toast instead of opening the viewer.
                    val file = File(pdfPath)
                    if (file.exists()) {
                        val intent = Intent(itemView.context, VisorPDFActivity::class.java).apply {
                            putExtra("pdf_path", pdfPath)
                        }
                        itemView.context.startActivity(intent)
                    } else {
                        Toast.makeText(itemView.context, "El archivo PDF no existe", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // GONE keeps a recycled button from a row that had a PDF from staying visible
                // here.
                btnVerPdf.visibility = View.GONE
            }
        }

        /**
         * Parses and re-formats with the same dd/MM/yyyy pattern, so text that parses comes back
         * in that exact form, and text that fails to parse is returned unchanged by the catch. The
         * Date() fallback covers a null parse result.
         */
        private fun formatFecha(fechaStr: String): String {
            return try {
                val inputFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val date = inputFormat.parse(fechaStr)
                val outputFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                outputFormat.format(date ?: Date())
            } catch (e: Exception) { fechaStr }
        }

        /**
         * Only the "Sí" button triggers the callback, and "No" dismisses the dialog without
         * action.
         */
        private fun mostrarDialogoConfirmacion(despachoId: Int) {
            AlertDialog.Builder(itemView.context)
                .setTitle("Eliminar despacho")
                .setMessage("¿Estás seguro de eliminar este despacho?")
                .setPositiveButton("Sí") { _, _ -> onEliminarClick(despachoId) }
                .setNegativeButton("No", null)
                .show()
        }
    }
}
