/*
 * Shows a list of certificates as cards in a RecyclerView, each giving the name, the issue and
 * expiry dates, a status label and a PDF icon. onCreateViewHolder inflates a card, and
 * onBindViewHolder hands the item at that position and the click callback to the holder's bind,
 * which fills the views and works out the status from the expiry date. updateList swaps in a whole
 * new list and redraws every row.
 */
package com.ixbera.buquesoffline.ui.certificados

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CertificadoAdapter(
    private var certificados: List<CertificadoEntity>,
    private val onItemClick: (CertificadoEntity) -> Unit
) : RecyclerView.Adapter<CertificadoAdapter.CertificadoViewHolder>() {

    /**
     * The four views are looked up once per card, so rebinding a recycled card while scrolling
     * only sets their values.
     */
    class CertificadoViewHolder(private val vista: CardView) : RecyclerView.ViewHolder(vista) {
        private val tvNombre: TextView = vista.findViewById(R.id.tvNombre)
        private val tvEstado: TextView = vista.findViewById(R.id.tvEstado)
        private val tvFechas: TextView = vista.findViewById(R.id.tvFechas)
        private val ivPdf: ImageView = vista.findViewById(R.id.ivPdf)

        fun bind(certificado: CertificadoEntity, onItemClick: (CertificadoEntity) -> Unit) {
            tvNombre.text = certificado.nombre
            // A missing date shows as "??" on its side of the arrow.
            tvFechas.text = "${certificado.fechaExpedicion ?: "??"} → ${certificado.fechaCaducidad ?: "??"}"

            configurarEstado(certificado)

            // Both branches set visibility because a recycled card keeps whatever state the
            // previous item left on it.
            if (!certificado.pdfPath.isNullOrEmpty()) {
                ivPdf.visibility = View.VISIBLE
            } else {
                ivPdf.visibility = View.GONE
            }

            // The listener is replaced on every bind, so a tap reports the item now shown rather
            // than the one the card held before.
            vista.setOnClickListener { onItemClick(certificado) }
        }

        private fun configurarEstado(certificado: CertificadoEntity) {
            if (certificado.fechaCaducidad.isNullOrEmpty()) {
                tvEstado.visibility = View.GONE
                return
            }

            try {
                // A string not in day/month/year form makes parse throw, which the catch below
                // turns into a hidden label.
                val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val fechaCaducidad = sdf.parse(certificado.fechaCaducidad!!)
                val hoy = Date()
                // Rounded down to whole days: an expiry at 00:00 today, checked at 15:00, gives
                // -15 h, which becomes -1 day and shows CADUCADO, as the stats count it.
                val diferenciaDias = Math.floorDiv(fechaCaducidad.time - hoy.time, 1000L * 60 * 60 * 24).toInt()

                // Date cases are checked before problemas, so 10 days left shows PRÓXIMO even with
                // problemas set, while 45 days left with problemas shows PROBLEMAS.
                when {
                    diferenciaDias < 0 -> {
                        tvEstado.text = "CADUCADO"
                        tvEstado.setTextColor(Color.RED)
                        tvEstado.visibility = View.VISIBLE
                    }
                    diferenciaDias < 30 -> {
                        tvEstado.text = "PRÓXIMO"
                        tvEstado.setTextColor(Color.parseColor("#FF9800")) // Naranja
                        tvEstado.visibility = View.VISIBLE
                    }
                    certificado.problemas -> {
                        tvEstado.text = "PROBLEMAS"
                        tvEstado.setTextColor(Color.RED)
                        tvEstado.visibility = View.VISIBLE
                    }
                    else -> {
                        tvEstado.text = "VIGENTE"
                        tvEstado.setTextColor(Color.parseColor("#4CAF50")) // Verde
                        tvEstado.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Any failure hides the label instead of leaving the text from a previous item.
                tvEstado.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificadoViewHolder {
        val vista = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_certificado_tarjeta, parent, false) as CardView
        return CertificadoViewHolder(vista)
    }

    override fun onBindViewHolder(holder: CertificadoViewHolder, position: Int) {
        holder.bind(certificados[position], onItemClick)
    }

    override fun getItemCount(): Int = certificados.size

    fun updateList(nuevaLista: List<CertificadoEntity>) {
        certificados = nuevaLista
        // Every row is rebound, with no per-item change tracking.
        notifyDataSetChanged()
    }
}
