/*
 * Shows the crew members of the vessel held in the session, reading them from the local database
 * in a background coroutine and listing them vertically. onCreate sets up the views, toolbar, list
 * and add button before the first load. onResume loads again, so returning from the add or detail
 * screens refreshes the list; on first launch both calls run a load. Each successful load swaps in
 * a new adapter built from the fetched list. A tapped row opens the detail screen with that
 * member's id, and the add button opens the edit screen with 0.
 */
package com.ixbera.buquesoffline.ui.tripulacion

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Actividad para gestionar los tripulantes del buque
 */
class TripulacionActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var fabAdd: FloatingActionButton

    private lateinit var adapter: TripulanteAdapter
    private var tripulantes: List<TripulanteEntity> = emptyList()

    /**
     * Order matters here: SesionManager.init runs before cargarTripulantes reads the vessel id,
     * and initViews runs before the setup calls, which would otherwise touch uninitialized
     * lateinit views and throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tripulacion)

        // Inicializar SesionManager
        SesionManager.init(this)

        initViews()
        setupToolbar()
        setupRecyclerView()
        setupFab()
        cargarTripulantes()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById(R.id.progressBar)
        fabAdd = findViewById(R.id.fabAdd)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupFab() {
        fabAdd.setOnClickListener {
            val intent = Intent(this, EditarTripulanteActivity::class.java)
            // Sends 0 under the same "tripulante_id" key used for existing members rather than a
            // real member id.
            intent.putExtra("tripulante_id", 0)
            startActivity(intent)
        }
    }

    private fun setupRecyclerView() {
        // Starts with an adapter over the initially empty list, so the RecyclerView has one before
        // any data arrives.
        adapter = TripulanteAdapter(tripulantes) { tripulante ->
            // Click listener para cada tripulante
            mostrarDetalleTripulante(tripulante)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun cargarTripulantes() {
        progressBar.visibility = View.VISIBLE

        // The query runs on the IO dispatcher, and every view change is wrapped in
        // withContext(Dispatchers.Main), because views may only be touched on the main thread.
        // lifecycleScope cancels the work when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Obtener el ID del buque activo de la sesión
                val buqueId = SesionManager.getBuqueId()

                // A session vessel id of -1 takes the error branch, which shows a message and
                // closes the screen.
                if (buqueId != -1) {
                    // Obtener tripulantes del buque activo
                    val tripulantesList = DatabaseManager.getTripulantesByBuque(buqueId)

                    withContext(Dispatchers.Main) {
                        tripulantes = tripulantesList
                        // Builds a fresh adapter on each load instead of updating the existing
                        // one, so the click handler is attached again.
                        adapter = TripulanteAdapter(tripulantes) { tripulante ->
                            mostrarDetalleTripulante(tripulante)
                        }
                        recyclerView.adapter = adapter
                        progressBar.visibility = View.GONE

                        // An empty result still hides the spinner and installs an empty adapter,
                        // and the toast is only a notice.
                        if (tripulantesList.isEmpty()) {
                            Toast.makeText(
                                this@TripulacionActivity,
                                "No hay tripulantes registrados",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            this@TripulacionActivity,
                            "Error: No hay sesión activa",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the session or database read ends here. The spinner is hidden
                // and the previously shown list stays in place.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(
                        this@TripulacionActivity,
                        "Error al cargar tripulantes: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    private fun mostrarDetalleTripulante(tripulante: TripulanteEntity) {
        val intent = Intent(this, TripulanteDetalleActivity::class.java)
        intent.putExtra("tripulante_id", tripulante.id)
        startActivity(intent)
    }

    /**
     * Also runs on first start, right after onCreate's load.
     */
    override fun onResume() {
        super.onResume()
        // Recargar tripulantes cuando se regrese a esta actividad
        cargarTripulantes()
    }
}
