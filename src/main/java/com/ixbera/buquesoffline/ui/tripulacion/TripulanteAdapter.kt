/*
 * Shows a list of crew entities as card rows in a RecyclerView and reports taps through a
 * callback. The adapter inflates one CardView per holder, then on each bind passes the entity at
 * that position plus the callback to the holder. The holder fills the name, an enrolment badge, a
 * medical-check badge derived from today's date, a role and NIF line, and a dates line.
 */
package com.ixbera.buquesoffline.ui.tripulacion

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The list is only read by index and size; the callback receives the tapped entity itself.
 */
class TripulanteAdapter(
    private val tripulantes: List<TripulanteEntity>,
    private val onItemClick: (TripulanteEntity) -> Unit
) : RecyclerView.Adapter<TripulanteAdapter.TripulanteViewHolder>() {

    class TripulanteViewHolder(private val view: CardView) : RecyclerView.ViewHolder(view) {
        private val tvNombre: TextView = view.findViewById(R.id.tvNombre)
        private val tvEnrolado: TextView = view.findViewById(R.id.tvEnrolado)
        private val tvReconocimiento: TextView = view.findViewById(R.id.tvReconocimiento)
        private val tvCargoNif: TextView = view.findViewById(R.id.tvCargoNif)
        private val tvFechas: TextView = view.findViewById(R.id.tvFechas)

        /**
         * Every view is set on each call, and the listener is replaced, because recycled holders
         * would otherwise keep text, colour, visibility or the click target of an earlier row.
         */
        fun bind(tripulante: TripulanteEntity, onItemClick: (TripulanteEntity) -> Unit) {
            // Nombre (Con corona si es Patrón)
            tvNombre.text = if (tripulante.patron) "👑 ${tripulante.nombre}" else tripulante.nombre

            // Badge Enrolado
            configurarBadgeEnrolado(tripulante)

            // Badge Reconocimiento Médico
            configurarBadgeReconocimiento(tripulante)

            // Cargo y NIF
            tvCargoNif.text = "${tripulante.cargo ?: "Tripulante"} · ${tripulante.nif}"

            // Fechas de Embarque y Revisión
            tvFechas.text = formatFechas(tripulante)

            // Click listener
            view.setOnClickListener { onItemClick(tripulante) }
        }

        /**
         * Both branches set VISIBLE, so this badge is shown on every card whatever it showed
         * before.
         */
        private fun configurarBadgeEnrolado(tripulante: TripulanteEntity) {
            if (tripulante.lista) {
                tvEnrolado.text = "ENROLADO"
                tvEnrolado.setTextColor(Color.parseColor("#4CAF50")) // verde
                tvEnrolado.visibility = View.VISIBLE
            } else {
                tvEnrolado.text = "DESENROLADO"
                tvEnrolado.setTextColor(Color.RED)
                tvEnrolado.visibility = View.VISIBLE
            }
        }

        private fun configurarBadgeReconocimiento(tripulante: TripulanteEntity) {
            val fechaStr = tripulante.fechaReconocimiento
            
            // A null or empty date hides the badge, and the method stops before any parsing.
            if (fechaStr.isNullOrEmpty()) {
                tvReconocimiento.visibility = View.GONE
                return
            }

            try {
                // A string that does not match the day/month/year pattern throws, which the catch
                // below turns into a hidden badge.
                val formato = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val fechaVencimiento = formato.parse(fechaStr)
                val hoy = Date()

                if (fechaVencimiento != null) {
                    val diffMilis = fechaVencimiento.time - hoy.time
                    // The parsed date is midnight, and integer division truncates toward zero. So
                    // a date 36,000,000 ms past gives 0 days and shows PRÓXIMO, not CADUCADO. A
                    // date 29.5 days ahead gives 29 (PRÓXIMO), while one exactly 30 days ahead
                    // gives 30 (VIGENTE).
                    val diffDias = (diffMilis / (1000 * 60 * 60 * 24)).toInt()

                    when {
                        diffDias < 0 -> {
                            // CADUCADO
                            tvReconocimiento.text = "CADUCADO"
                            tvReconocimiento.setTextColor(Color.RED)
                            tvReconocimiento.visibility = View.VISIBLE
                        }
                        diffDias < 30 -> {
                            // PRÓXIMO (menos de 30 días)
                            tvReconocimiento.text = "PRÓXIMO"
                            tvReconocimiento.setTextColor(Color.parseColor("#FF9800")) // naranja
                            tvReconocimiento.visibility = View.VISIBLE
                        }
                        else -> {
                            // VIGENTE
                            tvReconocimiento.text = "VIGENTE"
                            tvReconocimiento.setTextColor(Color.parseColor("#4CAF50")) // verde
                            tvReconocimiento.visibility = View.VISIBLE
                        }
                    }
                } else {
                    tvReconocimiento.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Any parse or date failure hides the badge instead of leaving the previous row's
                // state.
                tvReconocimiento.visibility = View.GONE
            }
        }

        private fun formatFechas(tripulante: TripulanteEntity): String {
            val fechaEmb = if (tripulante.fechaEmbarque != null) "📅 Emb: ${tripulante.fechaEmbarque}" else ""
            // This checks only for null, so an empty date still yields the "Rev: " text even
            // though the badge above is hidden.
            val fechaRev = if (tripulante.fechaReconocimiento != null) "⚕️ Rev: ${tripulante.fechaReconocimiento}" else ""
            
            return when {
                // Empty strings mark absent dates, so the four cases choose both, either one, or
                // the fallback text.
                fechaEmb.isNotEmpty() && fechaRev.isNotEmpty() -> "$fechaEmb  |  $fechaRev"
                fechaEmb.isNotEmpty() -> fechaEmb
                fechaRev.isNotEmpty() -> fechaRev
                else -> "Sin fechas registradas"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripulanteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tripulante_tarjeta, parent, false) as CardView
        return TripulanteViewHolder(view)
    }

    override fun onBindViewHolder(holder: TripulanteViewHolder, position: Int) {
        val tripulante = tripulantes[position]
        holder.bind(tripulante, onItemClick)
    }

    override fun getItemCount(): Int = tripulantes.size
}
