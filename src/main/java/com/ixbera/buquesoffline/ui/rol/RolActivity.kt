/*
 * Shows the electronic crew roles of the ship in the current session. It reads that ship's role
 * history and its listed crew from the local database off the main thread, then shows the active
 * role in a card and both lists in RecyclerViews. onCreate has to initialise SesionManager and
 * DatabaseManager before cargarRoles reads the ship id and queries. Creating a role, or editing
 * one from the card or a history row, opens EditarRolActivity with request code 2002. An OK result
 * reloads the data, and so does deleting a row.
 */
package com.ixbera.buquesoffline.ui.rol

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.databinding.ActivityRolBinding
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RolActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method runs, and every view access goes through it.
     */
    lateinit var binding: ActivityRolBinding

    /**
     * Assigned in setupAdapters, which onCreate runs before cargarRoles, so they exist when
     * actualizarUI submits lists.
     */
    private lateinit var historicoAdapter: HistoricoRolAdapter
    private lateinit var tripulacionAdapter: TripulacionRolAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRolBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must come before cargarRoles, which calls SesionManager.getBuqueId and the
        // DatabaseManager queries.
        SesionManager.init(this)
        DatabaseManager.init(this)

        // Configurar Toolbar
        setupToolbar()

        // Configurar adaptadores
        setupAdapters()

        // Configurar FAB
        setupFab()

        // Cargar datos
        cargarRoles()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Rol Electrónico"
    }

    private fun setupFab() {
        binding.fabNuevoRol.visibility = View.VISIBLE
        binding.fabNuevoRol.setOnClickListener {
            // Crear nuevo rol (id = 0 significa nuevo)
            val intent = Intent(this, EditarRolActivity::class.java)
            // An id of 0 marks a new role. It shares request code 2002 with edits, so
            // onActivityResult reloads after either.
            intent.putExtra("rol_id", 0)
            startActivityForResult(intent, 2002)
        }
    }

    private fun setupAdapters() {
        // Adaptador para el historial de roles
        historicoAdapter = HistoricoRolAdapter(
            { id ->
                eliminarRol(id)
            },
            { rol ->
                val intent = Intent(this, EditarRolActivity::class.java)
                intent.putExtra("rol_id", rol.id)
                startActivityForResult(intent, 2002)
            }
        )

        // RecyclerView para el historial
        binding.recyclerViewHistorico.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewHistorico.adapter = historicoAdapter

        // Adaptador para la tripulación
        tripulacionAdapter = TripulacionRolAdapter()

        // RecyclerView para la tripulación
        binding.recyclerViewTripulacion.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewTripulacion.adapter = tripulacionAdapter
    }

    fun cargarRoles() {
        val buqueId = SesionManager.getBuqueId()
        // -1 means no ship in the session, so the screen closes instead of querying.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding.progressBar.visibility = View.VISIBLE

        // Both queries run on the IO dispatcher. Views are touched only inside
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Obtener los roles del buque y el rol activo
                val historico = DatabaseManager.getRolesByBuque(buqueId)
                // The active role is the first entry in history order with activo true. If there
                // is none, it is null and the card is hidden.
                val rolActivo = historico
                    .find { it.activo }

                // Obtener tripulación
                val tripulacion = DatabaseManager.getTripulantesByBuque(buqueId)
                    .filter { it.lista }
                    .map { TripulanteRol(it.nombre, it.cargo, it.patron) }

                withContext(Dispatchers.Main) {
                    actualizarUI(rolActivo, historico, tripulacion)
                    binding.progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                // An exception from either query hides the spinner and shows its message, and the
                // lists keep their previous contents.
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this@RolActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun actualizarUI(
        rolActivo: RolEntity?,
        historico: List<RolEntity>,
        tripulacion: List<TripulanteRol>
    ) {
        // Mostrar/ocultar card de rol activo según si hay un rol activo
        if (rolActivo != null) {
            binding.cardRolActivo.visibility = View.VISIBLE
            binding.tvNoRolActivo.visibility = View.GONE

            // Configurar información del rol activo
            binding.tvRolTitulo.text = rolActivo.titulo
            // A null fecha shows as "Fecha: ?".
            binding.tvRolFecha.text = "Fecha: ${rolActivo.fecha ?: "?"}"
            // Known action codes are spelled out, and any other code is shown as it is; for
            // example "X" stays "X".
            binding.tvRolAccion.text = when (rolActivo.accion) {
                "E" -> "Enrole"
                "D" -> "Desenrole"
                "A" -> "Activación"
                else -> rolActivo.accion
            }
            binding.tvRolCuadro.text = "Cuadro: ${rolActivo.cuadro ?: "Sin cuadro"}"
            binding.tvRolCondiciones.text = "Cond: ${rolActivo.condiciones ?: "Sin condiciones"}"
            binding.tvRolRadio.text = "Radio: ${rolActivo.coberturaRadio ?: "?"}"

            // Botón para ver PDF del rol activo
            val pdfPath = rolActivo.pdfPath
            // The button shows for any non-empty path, but the file is checked only on click. A
            // file removed since loading gives a toast instead of opening the viewer.
            if (!pdfPath.isNullOrEmpty()) {
                binding.btnVerPdf.visibility = View.VISIBLE
                binding.btnVerPdf.setOnClickListener {
                    val file = File(pdfPath)
                    if (file.exists()) {
                        val intent = Intent(this, VisorPDFActivity::class.java)
                        intent.putExtra("pdf_path", pdfPath)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this, "El archivo PDF no existe", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                binding.btnVerPdf.visibility = View.GONE
            }

            // Permitir editar el rol activo
            binding.cardRolActivo.setOnClickListener {
                val intent = Intent(this, EditarRolActivity::class.java)
                intent.putExtra("rol_id", rolActivo.id)
                startActivityForResult(intent, 2002)
            }
        } else {
            binding.cardRolActivo.visibility = View.GONE
            binding.tvNoRolActivo.visibility = View.VISIBLE
        }

        // Actualizar adaptadores
        tripulacionAdapter.submitList(tripulacion)
        historicoAdapter.submitList(historico)
    }

    private fun eliminarRol(id: Int) {
        // deleteRol runs on IO first. The toast and the reload run on the main thread only after
        // it returns.
        CoroutineScope(Dispatchers.IO).launch {
            DatabaseManager.deleteRol(id)
            withContext(Dispatchers.Main) {
                Toast.makeText(this@RolActivity, "Rol eliminado", Toast.LENGTH_SHORT).show()
                // Recargar la lista
                cargarRoles()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled editor or any other request code leaves the screen as it is.
        if (requestCode == 2002 && resultCode == RESULT_OK) {
            // Recargar datos cuando se regrese de editar/crear un rol
            cargarRoles()
        }
    }

    // Método para manejar el botón de atrás en la toolbar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow goes through the back dispatcher, so it behaves like the
                // system back button.
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
