/*
 * Shows one certificate's details, looked up by the integer id passed in the "certificado_id"
 * intent extra. onCreate binds the views and toolbar. cargarCertificado then reads the row on an
 * IO coroutine and switches to the main thread to fill the screen through mostrarDatos. It closes
 * the activity with a toast instead when the id is 0, no row is found, or the read throws.
 * onResume calls the same load, so the screen is refreshed each time it returns to the foreground,
 * including after the edit screen.
 */
package com.ixbera.buquesoffline.ui.certificados

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CertificadoDetalleActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var tvNombre: TextView
    private lateinit var tvId: TextView
    private lateinit var tvFechaExpedicion: TextView
    private lateinit var tvFechaCaducidad: TextView
    private lateinit var tvEstado: TextView
    private lateinit var btnVerPdf: Button
    private lateinit var btnEditar: Button
    lateinit var progressBar: ProgressBar

    /**
     * Zero means "no id". It is also what getIntExtra returns when the extra is absent, and
     * cargarCertificado rejects it.
     */
    private var certificadoId: Int = 0
    /**
     * Stays null until a load succeeds, and is only assigned on the main thread.
     */
    var certificado: CertificadoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificado_detalle)
        SesionManager.init(this)

        certificadoId = intent.getIntExtra("certificado_id", 0)
        initViews()
        setupToolbar()
        cargarCertificado()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        tvNombre = findViewById(R.id.tvNombre)
        tvId = findViewById(R.id.tvId)
        tvFechaExpedicion = findViewById(R.id.tvFechaExpedicion)
        tvFechaCaducidad = findViewById(R.id.tvFechaCaducidad)
        tvEstado = findViewById(R.id.tvEstado)
        btnVerPdf = findViewById(R.id.btnVerPdf)
        btnEditar = findViewById(R.id.btnEditar)
        progressBar = findViewById(R.id.progressBar)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun cargarCertificado() {
        // Checked before any database access, so an activity opened without an id closes at once.
        if (certificadoId == 0) {
            Toast.makeText(this, "ID no válido", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        progressBar.visibility = View.VISIBLE
        // Only the database read runs on IO. Every view change below is made back on Main through
        // withContext.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val cert = DatabaseManager.getCertificadoById(certificadoId)
                withContext(Dispatchers.Main) {
                    if (cert != null) {
                        certificado = cert
                        mostrarDatos(cert)
                    } else {
                        Toast.makeText(this@CertificadoDetalleActivity, "Certificado no encontrado", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    // Runs after both branches, so the spinner is hidden whether the row was shown
                    // or the activity is finishing.
                    progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Any exception from the read lands here. The activity shows the message and
                // closes rather than staying on a half-filled screen.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@CertificadoDetalleActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    /**
     * Null dates read "No registrada". setOnClickListener replaces any earlier listener, so
     * reloading from onResume rebinds the buttons to the fresh row instead of adding handlers.
     */
    fun mostrarDatos(cert: CertificadoEntity) {
        tvNombre.text = cert.nombre
        tvId.text = "ID: ${cert.id}"
        tvFechaExpedicion.text = "Expedición: ${cert.fechaExpedicion ?: "No registrada"}"
        tvFechaCaducidad.text = "Caducidad: ${cert.fechaCaducidad ?: "No registrada"}"

        configurarEstado(cert)

        // The PDF button appears only when a non-empty path is stored, and that path is forwarded
        // unchanged as "pdf_path".
        if (!cert.pdfPath.isNullOrEmpty()) {
            btnVerPdf.visibility = View.VISIBLE
            btnVerPdf.setOnClickListener {
                val intent = Intent(this, VisorPDFActivity::class.java)
                intent.putExtra("pdf_path", cert.pdfPath)
                startActivity(intent)
            }
        } else {
            btnVerPdf.visibility = View.GONE
        }

        btnEditar.setOnClickListener {
            // Sends the id under the same extra key this activity reads, so the editor opens the
            // same row.
            val intent = Intent(this, EditarCertificadoActivity::class.java)
            intent.putExtra("certificado_id", cert.id)
            startActivity(intent)
        }
    }

    /**
     * The order of checks matters. Expiry outranks the problems flag. For example, a certificate
     * with problems and 10 days left shows PRÓXIMO, while one with 30 or more days left shows
     * PROBLEMAS. At 29 days the label is PRÓXIMO, and at 30 days it is VIGENTE.
     */
    private fun configurarEstado(cert: CertificadoEntity) {
        // A missing expiry date hides the label entirely rather than guessing a status.
        if (cert.fechaCaducidad.isNullOrEmpty()) {
            tvEstado.visibility = View.GONE
            return
        }

        try {
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            // Text that does not match dd/MM/yyyy throws a ParseException. The catch below handles
            // it by hiding the label.
            val caducidad = sdf.parse(cert.fechaCaducidad)
            val hoy = Date()
            // Rounded down to whole days. The parsed date is midnight at the start of the expiry
            // day, so 18 hours into that day the difference is -64,800,000 ms, which gives -1: the
            // certificate shows CADUCADO from its expiry day on, as the list counts it.
            val diasRestantes = Math.floorDiv(caducidad.time - hoy.time, 1000L * 60 * 60 * 24).toInt()

            if (diasRestantes < 0) {
                tvEstado.text = "CADUCADO"
                tvEstado.setTextColor(Color.RED)
                tvEstado.visibility = View.VISIBLE
            } else if (diasRestantes < 30) {
                tvEstado.text = "PRÓXIMO"
                tvEstado.setTextColor(Color.parseColor("#FF9800"))
                tvEstado.visibility = View.VISIBLE
            } else if (cert.problemas) {
                tvEstado.text = "PROBLEMAS"
                tvEstado.setTextColor(Color.RED)
                tvEstado.visibility = View.VISIBLE
            } else {
                tvEstado.text = "VIGENTE"
                tvEstado.setTextColor(Color.parseColor("#4CAF50"))
                tvEstado.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // Any parse failure leaves no status shown.
            tvEstado.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate on first start, and again after returning from the PDF
        // viewer or editor.
        cargarCertificado()
    }
}
