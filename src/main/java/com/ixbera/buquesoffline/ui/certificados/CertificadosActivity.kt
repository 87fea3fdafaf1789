/*
 * Shows the certificates of the vessel in the current session as a list, with a line giving the
 * total and how many have expired. onCreate sets up the session and database singletons, binds the
 * views, and wires the toolbar, list and add button before loading. Each load reads from the
 * database on the IO dispatcher, counts the expired dates, then switches to the main thread to
 * update the stats, the adapter and the progress bar. Tapping a row opens the detail screen for
 * that certificate's id, and the add button opens the editor.
 */
package com.ixbera.buquesoffline.ui.certificados

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CertificadosActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var tvStats: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var fabAdd: FloatingActionButton

    private lateinit var adapter: CertificadoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificados)

        // Both singletons must be initialised before cargarCertificados, which reads the vessel id
        // from SesionManager and queries DatabaseManager.
        SesionManager.init(this)
        DatabaseManager.init(this)

        initViews()
        setupToolbar()
        setupRecyclerView()
        setupFab()

        cargarCertificados()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        tvStats = findViewById(R.id.tvStats)
        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById(R.id.progressBar)
        fabAdd = findViewById(R.id.fabAdd)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Certificados"
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and is only filled by updateList once a load finishes.
        adapter = CertificadoAdapter(emptyList()) { certificado ->
            val intent = Intent(this, CertificadoDetalleActivity::class.java).apply {
                putExtra("certificado_id", certificado.id)
            }
            startActivity(intent)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setupFab() {
        fabAdd.setOnClickListener {
            val intent = Intent(this, EditarCertificadoActivity::class.java).apply {
                // The editor is given 0 as the id, instead of the id of an existing certificate.
                putExtra("certificado_id", 0)
            }
            startActivity(intent)
        }
    }

    private fun cargarCertificados() {
        val buqueId = SesionManager.getBuqueId()
        // A vessel id of -1 is treated as having no valid session, so the screen closes before any
        // query runs.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        progressBar.visibility = View.VISIBLE

        // The database query and the date parsing run off the main thread, and views are touched
        // only inside withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val certificados = DatabaseManager.getCertificadosByBuque(buqueId)

                // Calcular estadísticas (caducados = fecha caducidad < hoy)
                val hoy = Date()
                // Dates are parsed as dd/MM/yyyy to midnight of that day. A certificate expiring
                // today therefore counts as expired, since that midnight is already before now. A
                // null or unparseable date counts as not expired.
                val caducados = certificados.count { cert ->
                    val fechaCaducidad = cert.fechaCaducidad
                    if (fechaCaducidad == null) false
                    else {
                        try {
                            val caducidad = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(fechaCaducidad)
                            caducidad.before(hoy)
                        } catch (e: Exception) {
                            false
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    actualizarStats(certificados.size, caducados)
                    adapter.updateList(certificados)
                    progressBar.visibility = View.GONE
                }

            } catch (e: Exception) {
                // Any failure hides the spinner and shows the message, while the list and stats
                // keep their previous values.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@CertificadosActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun actualizarStats(total: Int, caducados: Int) {
        tvStats.text = "Total: $total  |  Caducados: $caducados"
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes changes from the detail or editor screens show up when
        // the user returns. On first start this runs right after the load in onCreate.
        cargarCertificados()
    }
}
