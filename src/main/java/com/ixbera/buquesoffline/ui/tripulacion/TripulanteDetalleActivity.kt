/*
 * Shows one crew member's record and their list of qualifications, reading both from
 * DatabaseManager in IO coroutines and applying the results on the main thread. onCreate reads the
 * member id from the intent, binds the views, the toolbar and an initially empty adapter, then
 * calls cargarDatosTripulante. That method fetches the member and hands it to
 * mostrarDatosTripulante, which fills the labels, wires the edit buttons and calls
 * cargarTitulaciones to fill the list. Three result launchers reload the member or the list when
 * an editor returns RESULT_OK, and a confirmed deletion also reloads the list. Every reload is
 * keyed by tripulanteId.
 */
package com.ixbera.buquesoffline.ui.tripulacion

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.TitulacionEntity
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import com.ixbera.buquesoffline.ui.titulacion.EditarTitulacionActivity
import com.ixbera.buquesoffline.ui.titulacion.TitulacionAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TripulanteDetalleActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var tvNombre: TextView
    private lateinit var tvNif: TextView
    private lateinit var tvNaf: TextView
    private lateinit var tvCargo: TextView
    private lateinit var tvFechaEmbarque: TextView
    private lateinit var tvEstadoMedico: TextView
    private lateinit var tvEnrolado: TextView
    private lateinit var btnEditar: Button
    private lateinit var recyclerViewTitulaciones: RecyclerView
    private lateinit var btnNuevaTitulacion: Button
    private lateinit var progressBar: ProgressBar

    private lateinit var titulacionAdapter: TitulacionAdapter
    /**
     * Zero is the default when the intent carries no "tripulante_id" extra, and
     * cargarDatosTripulante treats it as invalid and closes the screen.
     */
    private var tripulanteId: Int = 0
    /**
     * Set only after a successful fetch, so it stays null if loading fails or finds nothing.
     */
    private var tripulante: TripulanteEntity? = null

    // Launcher para editar tripulante
    private val editTripulanteLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // An accepted edit reloads the whole record, which also re-wires both buttons and
            // reloads the qualifications.
            cargarDatosTripulante()
        }
    }

    // Launcher para nueva titulación
    private val nuevaTitulacionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A new qualification changes only the list, so only the list is fetched again.
            cargarTitulaciones(tripulanteId)
        }
    }

    // Launcher para editar titulación
    private val editarTitulacionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            cargarTitulaciones(tripulanteId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tripulante_detalle)

        SesionManager.init(this)

        tripulanteId = intent.getIntExtra("tripulante_id", 0)

        // The views must be bound before the toolbar and adapter attach to them, and the adapter
        // must exist before loading can call updateList on it.
        initViews()
        setupToolbar()
        setupRecyclerView()
        cargarDatosTripulante()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        tvNombre = findViewById(R.id.tvNombre)
        tvNif = findViewById(R.id.tvNif)
        tvNaf = findViewById(R.id.tvNaf)
        tvCargo = findViewById(R.id.tvCargo)
        tvFechaEmbarque = findViewById(R.id.tvFechaEmbarque)
        tvEstadoMedico = findViewById(R.id.tvEstadoMedico)
        tvEnrolado = findViewById(R.id.tvEnrolado)
        btnEditar = findViewById(R.id.btnEditar)
        btnNuevaTitulacion = findViewById(R.id.btnNuevaTitulacion)
        recyclerViewTitulaciones = findViewById(R.id.recyclerViewTitulaciones)
        progressBar = findViewById(R.id.progressBar)

        recyclerViewTitulaciones.layoutManager = LinearLayoutManager(this)
    }

    private fun setupRecyclerView() {
        // Starts empty and is filled later by cargarTitulaciones. Tapping a row opens the editor
        // with both the qualification id and the crew id, and the delete action first asks for
        // confirmation.
        titulacionAdapter = TitulacionAdapter(
            emptyList(),
            onItemClick = { titulacion ->
                val intent = Intent(this, EditarTitulacionActivity::class.java)
                intent.putExtra("titulacion_id", titulacion.id)
                intent.putExtra("idTripulante", tripulanteId)
                editarTitulacionLauncher.launch(intent)
            },
            onDeleteClick = { titulacion ->
                eliminarTitulacion(titulacion)
            }
        )
        recyclerViewTitulaciones.adapter = titulacionAdapter
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The up arrow closes this screen instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun cargarDatosTripulante() {
        // Catches the missing-extra case before any query runs, so the database is never asked for
        // id 0.
        if (tripulanteId == 0) {
            Toast.makeText(this, "Error: ID de tripulante no válido", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        progressBar.visibility = View.VISIBLE

        // The query runs on the IO dispatcher, and each view change switches back to Main with
        // withContext, because views may only be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val tripulanteCompleto = DatabaseManager.getTripulanteById(tripulanteId)

                withContext(Dispatchers.Main) {
                    // A null result means no row has that id, so the user sees a toast and the
                    // screen closes.
                    if (tripulanteCompleto != null) {
                        tripulante = tripulanteCompleto
                        mostrarDatosTripulante(tripulanteCompleto)
                    } else {
                        Toast.makeText(this@TripulanteDetalleActivity, "Tripulante no encontrado", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Any exception from the query ends here, and the spinner is hidden before the
                // screen closes.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@TripulanteDetalleActivity, "Error al cargar datos: ${e.message}", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    private fun mostrarDatosTripulante(tripulante: TripulanteEntity) {
        tvNombre.text = tripulante.nombre
        tvNif.text = "NIF: ${tripulante.nif}"
        tvNaf.text = "NAF: ${tripulante.nif}"
        tvCargo.text = "Cargo: ${tripulante.cargo ?: "No especificado"}"
        tvFechaEmbarque.text = "Fecha embarque: ${tripulante.fechaEmbarque ?: "No registrada"}"

        // Estado médico
        if (!tripulante.fechaReconocimiento.isNullOrEmpty()) {
            tvEstadoMedico.text = "Reconocimiento: ${tripulante.fechaReconocimiento}"
            configurarColorEstadoMedico(tripulante.fechaReconocimiento)
            tvEstadoMedico.visibility = View.VISIBLE
        } else {
            tvEstadoMedico.visibility = View.GONE
        }

        // Estado enrolado
        if (tripulante.enrole) {
            tvEnrolado.text = "ENROLADO"
            tvEnrolado.setTextColor(Color.parseColor("#4CAF50"))
            tvEnrolado.visibility = View.VISIBLE
        } else {
            tvEnrolado.visibility = View.GONE
        }

        // The listeners are set here, not in onCreate, because they capture the loaded record's
        // id, and each reload replaces them.
        btnEditar.setOnClickListener {
            val intent = Intent(this, EditarTripulanteActivity::class.java)
            intent.putExtra("tripulante_id", tripulante.id)
            editTripulanteLauncher.launch(intent)
        }

        btnNuevaTitulacion.setOnClickListener {
            // Sends only "idTripulante" and no "titulacion_id", which is what separates this
            // launch from the row-tap edit path.
            val intent = Intent(this, EditarTitulacionActivity::class.java)
            intent.putExtra("idTripulante", tripulante.id)
            nuevaTitulacionLauncher.launch(intent)
        }

        // Uses the id of the record that was just loaded, which matches tripulanteId because the
        // record was fetched by that id.
        cargarTitulaciones(tripulante.id)
    }

    private fun configurarColorEstadoMedico(fechaStr: String?) {
        try {
            // Expects a day/month/year string such as "15/03/2025". Text that does not match makes
            // parse throw, and the catch then colours the label grey.
            val formato = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val fechaRevision = formato.parse(fechaStr!!)
            val hoy = Date()

            // The millisecond difference is divided by 86,400,000 (one day) and truncated toward
            // zero. A date 10 days ahead gives 10 (orange), 45 days ahead gives 45 (green), and 2
            // days past gives -2 (red). A time earlier today, about -0.6 days, truncates to 0 and
            // shows orange, not red.
            val diffDays = ((fechaRevision!!.time - hoy.time) / (1000 * 60 * 60 * 24)).toInt()

            when {
                diffDays < 0 -> tvEstadoMedico.setTextColor(Color.RED)
                diffDays < 30 -> tvEstadoMedico.setTextColor(Color.parseColor("#FF9800"))
                else -> tvEstadoMedico.setTextColor(Color.parseColor("#4CAF50"))
            }
        } catch (e: Exception) {
            tvEstadoMedico.setTextColor(Color.parseColor("#666666"))
        }
    }

    private fun cargarTitulaciones(idTripulante: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Failures here are only logged, so the list keeps whatever it showed before.
                val titulaciones = DatabaseManager.getTitulacionesByTripulante(idTripulante)
                withContext(Dispatchers.Main) {
                    titulacionAdapter.updateList(titulaciones)
                }
            } catch (e: Exception) {
                Log.e("Titulaciones", "Error: ${e.message}")
            }
        }
    }

    private fun eliminarTitulacion(titulacion: TitulacionEntity) {
        AlertDialog.Builder(this)
            .setTitle("Eliminar titulación")
            .setMessage("¿Estás seguro de que quieres eliminar ${titulacion.nombre}?")
            .setPositiveButton("Eliminar") { _, _ ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs only after the positive button is pressed, and "Cancelar" dismisses the
                    // dialog without deleting.
                    DatabaseManager.deleteTitulacion(titulacion.id)
                    withContext(Dispatchers.Main) {
                        // The list is read back from the database instead of the row being removed
                        // locally, so it matches what is stored. cargarTitulaciones starts its own
                        // IO coroutine, so calling it from Main does not block the main thread.
                        cargarTitulaciones(tripulanteId)
                        Toast.makeText(this@TripulanteDetalleActivity, "Titulación eliminada", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }
}
