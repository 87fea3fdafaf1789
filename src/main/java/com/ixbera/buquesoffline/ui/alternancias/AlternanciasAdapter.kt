/*
 * Renders each AlternanciaEntity as a card showing its number, active state, arte name, a
 * dates-and-crew line and an optional PDF button. The activity supplies the click callback and the
 * arte code-to-name map when it constructs the adapter. The rows arrive through submitList, which
 * replaces the whole list. Tapping a card hands its entity back to the activity, while the PDF
 * button opens VisorPDFActivity after checking that the file exists.
 */
package com.ixbera.buquesoffline.ui.alternancias

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity

import java.io.File

class AlternanciasAdapter(
    private val onItemClick: (AlternanciaEntity) -> Unit,
    private val artesMap: Map<String, String>
) : RecyclerView.Adapter<AlternanciasAdapter.ViewHolder>() {

    /**
     * Starts empty, so no rows show until submitList is called.
     */
    private var alternancias: List<AlternanciaEntity> = emptyList()

    fun submitList(list: List<AlternanciaEntity>) {
        alternancias = list
        // The whole list is swapped without diffing, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_alternancia_tarjeta, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(alternancias[position])
    }

    override fun getItemCount(): Int = alternancias.size

    /**
     * Declared inner so bind can reach artesMap and onItemClick.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvNumero: TextView = itemView.findViewById(R.id.tvNumero)
        private val tvEstado: TextView = itemView.findViewById(R.id.tvEstado)
        private val tvArte: TextView = itemView.findViewById(R.id.tvArte)
        private val tvFechas: TextView = itemView.findViewById(R.id.tvFechas)
        private val btnVerPdf: Button = itemView.findViewById(R.id.btnVerPdf)

        fun bind(alternancia: AlternanciaEntity) {
            tvNumero.text = alternancia.numDoc
            tvEstado.text = if (alternancia.activo) "ACTIVA" else "INACTIVA"
            tvEstado.setTextColor(if (alternancia.activo) Color.GREEN else Color.RED)

            // Mostrar nombre del arte
            tvArte.text = artesMap[alternancia.arte] ?: alternancia.arte

            // Construir cadena de fechas y tripulantes de forma segura
            val fechas = mutableListOf<String>()
            // Null dates are skipped and the crew count is always added. For example, a null
            // fecha, a fechaCaducidad X and 3 tripulantes give "⏳ Fin: X · 👥 Trip: 3".
            alternancia.fecha?.let { fechas.add("📅 Inicio: $it") }
            alternancia.fechaCaducidad?.let { fechas.add("⏳ Fin: $it") }
            fechas.add("👥 Trip: ${alternancia.tripulantes}")
            tvFechas.text = fechas.joinToString(" · ")

            // Botón Ver PDF (solo si hay PDF guardado)
            if (!alternancia.pdfPath.isNullOrEmpty()) {
                // Holders are recycled, so visibility must be set on every bind. The else branch
                // hides a button left visible by an earlier row.
                btnVerPdf.visibility = View.VISIBLE
                btnVerPdf.setOnClickListener {
                    val file = File(alternancia.pdfPath)
                    // Existence is checked on tap rather than on bind, so a file removed after
                    // display produces a toast instead of opening the viewer.
                    if (file.exists()) {
                        val intent = Intent(itemView.context, VisorPDFActivity::class.java)
                        intent.putExtra("pdf_path", alternancia.pdfPath)
                        itemView.context.startActivity(intent)
                    } else {
                        Toast.makeText(itemView.context, "El archivo PDF no existe", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                btnVerPdf.visibility = View.GONE
            }

            // Click en el item completo (para editar)
            itemView.setOnClickListener {
                // The listener is set again on each bind so that a recycled holder reports its
                // current entity.
                onItemClick(alternancia)
            }
        }
    }
}
