/*
 * Shows the dispatch records for the session's buque id: the first active one fills a detail card,
 * and the whole list goes to a history adapter. onCreate initialises the session and database
 * singletons before setup and the first load. Each load queries on an IO coroutine and switches to
 * the main thread to render. Creating and editing both open EditarDespachoActivity with request
 * code 2001, and a RESULT_OK return reloads the screen. Deleting from the list also reloads it.
 */
package com.ixbera.buquesoffline.ui.despachos

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.databinding.ActivityDespachosBinding
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DespachosActivity : AppCompatActivity() {

    lateinit var binding: ActivityDespachosBinding
    private lateinit var historicoAdapter: HistoricoDespachosAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDespachosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both init calls must run before cargarDespachos, which reads SesionManager.getBuqueId
        // and queries DatabaseManager.
        SesionManager.init(this)
        DatabaseManager.init(this)

        setupToolbar()
        setupAdapters()
        setupFab()
        cargarDespachos()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Despachos"
    }

    private fun setupFab() {
        binding.fabNuevoDespacho.visibility = View.VISIBLE
        binding.fabNuevoDespacho.setOnClickListener {
            val intent = Intent(this, EditarDespachoActivity::class.java)
            // A new record is opened with id 0, while list taps pass the entity's id. Both use
            // request code 2001, so one result check in onActivityResult covers them.
            intent.putExtra("despacho_id", 0)
            startActivityForResult(intent, 2001)
        }
    }

    private fun setupAdapters() {
        // The delete callback receives only an id. The item callback receives the whole entity,
        // but only its id is forwarded to the editor.
        historicoAdapter = HistoricoDespachosAdapter(
            onEliminarClick = { id -> eliminarDespacho(id) },
            onItemClick = { despacho ->
                // Abrir EditarDespachoActivity con el despacho seleccionado
                val intent = Intent(this, EditarDespachoActivity::class.java)
                intent.putExtra("despacho_id", despacho.id)
                startActivityForResult(intent, 2001)
            }
        )

        binding.recyclerViewHistorico.apply {
            layoutManager = LinearLayoutManager(this@DespachosActivity)
            adapter = historicoAdapter
        }
    }

    fun cargarDespachos() {
        val buqueId = SesionManager.getBuqueId()
        // A value of -1 means no usable session. The screen toasts and closes, and the return
        // skips both the spinner and the query.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding.progressBar.visibility = View.VISIBLE

        // The database call runs off the main thread, and views are touched only inside
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val todos = DatabaseManager.getDespachosByBuque(buqueId)
                // The active record is the first entry with activo true, in the order the query
                // returns. The full list, including that entry, still goes to the history adapter.
                val despachoActivo = todos.firstOrNull { it.activo }

                withContext(Dispatchers.Main) {
                    actualizarUI(despachoActivo, todos)
                    binding.progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // On any exception the spinner is hidden here as well, so it never stays
                    // visible after a failed load.
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this@DespachosActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun actualizarUI(activo: DespachoEntity?, historico: List<DespachoEntity>) {
        // With a null active record, the card is hidden and the placeholder text shown. The
        // history list is still submitted below.
        if (activo != null) {
            binding.cardDespachoActivo.visibility = View.VISIBLE
            binding.tvNoDespachoActivo.visibility = View.GONE

            binding.tvDespachoTitulo.text = activo.titulo
            binding.tvDespachoFecha.text = "Fecha: ${activo.fecha ?: "?"}"
            binding.tvDespachoFechaCaducidad.text = "Caduca: ${activo.fechaCaducidad ?: "?"}"
            binding.tvDespachoDistrito.text = "Distrito: ${activo.distrito ?: "?"}"
            binding.tvDespachoTripulantes.text = "Tripulantes: ${activo.tripulantes}"
            // When called from cargarDespachos, this always takes the green ACTIVO branch, because
            // only entries with activo true are chosen. The red branch applies only to other
            // callers of this public method.
            binding.tvDespachoEstado.text = if (activo.activo) "✅ ACTIVO" else "❌ INACTIVO"
            binding.tvDespachoEstado.setTextColor(
                if (activo.activo) Color.GREEN else Color.RED
            )

            // Only a null or empty path hides the button. Whether the file exists is checked at
            // click time, so a file removed after loading produces the toast instead of opening
            // the viewer.
            if (!activo.pdfPath.isNullOrEmpty()) {
                binding.btnVerPdf.visibility = View.VISIBLE
                binding.btnVerPdf.setOnClickListener {
                    if (File(activo.pdfPath).exists()) {
                        val intent = Intent(this, VisorPDFActivity::class.java)
                        intent.putExtra("pdf_path", activo.pdfPath)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this, "El archivo PDF no existe", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                binding.btnVerPdf.visibility = View.GONE
            }
            // The request button stays hidden whenever the card is shown.
            binding.btnVerSolicitud.visibility = View.GONE
        } else {
            binding.cardDespachoActivo.visibility = View.GONE
            binding.tvNoDespachoActivo.visibility = View.VISIBLE
        }

        historicoAdapter.submitList(historico)
    }

    private fun eliminarDespacho(id: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // After the delete, cargarDespachos re-queries and redraws both the card and the list,
            // so a deleted active record disappears from the card too.
            DatabaseManager.deleteDespacho(id)
            withContext(Dispatchers.Main) {
                Toast.makeText(this@DespachosActivity, "Despacho eliminado", Toast.LENGTH_SHORT).show()
                cargarDespachos()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or otherwise unsuccessful editor result leaves the screen as it was.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            cargarDespachos()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the system back action.
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
