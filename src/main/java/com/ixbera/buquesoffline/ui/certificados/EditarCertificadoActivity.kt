/*
 * Lets the user create or edit one certificate record for the ship held in the session, choosing
 * its type from a spinner and optionally attaching a PDF. onCreate reads "certificado_id", where 0
 * means a new record, then starts two independent IO coroutines: one loads the type list and one
 * loads the stored certificate when editing. Whichever finishes second selects the stored type in
 * the spinner, using listaCertibase and certificadoCargado as the shared state between them.
 * idCertiSeleccionado, etNombre and pdfPath collect the user's choices, and guardarCertificado
 * validates them, inserts or updates through DatabaseManager and closes the screen.
 */
package com.ixbera.buquesoffline.ui.certificados

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditarCertificadoActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var etNombre: TextInputEditText
    private lateinit var etFechaExpedicion: TextInputEditText
    private lateinit var etFechaCaducidad: TextInputEditText
    private lateinit var cbProblemas: CheckBox
    private lateinit var btnSubirPdf: Button
    private lateinit var tvPdfActual: TextView
    private lateinit var btnGuardar: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var spinnerCertificados: AppCompatSpinner

    /**
     * 0 means create mode; any other value is the id of the row to load and later update, and it
     * is also passed as the entity id on insert.
     */
    private var certificadoId: Int = 0
    /**
     * Stays null in create mode, and also when no row exists for certificadoId.
     */
    private var certificadoCargado: CertificadoEntity? = null
    /**
     * Either the stored path of an existing certificate or the path of a freshly copied file; it
     * is saved as it is and may be null.
     */
    private var pdfPath: String? = null

    // Lista y selección de tipos de certificado
    private var listaCertibase: List<Pair<Int, String>> = emptyList()
    /**
     * -1 means no type is chosen; guardarCertificado refuses to save while it stays -1.
     */
    private var idCertiSeleccionado: Int = -1

    /**
     * The picked content is copied into filesDir under a timestamped name, for example
     * cert_<millis>.pdf. pdfPath then holds a plain file path that the viewer can open later. A
     * null uri (picker cancelled) leaves everything unchanged, and content that can't be read
     * leaves it unchanged with an error message.
     */
    private val seleccionarPdfLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            try {
                val inputStream = contentResolver.openInputStream(it)
                val nombreArchivo = "cert_${System.currentTimeMillis()}.pdf"
                val archivoDestino = File(filesDir, nombreArchivo)
                // use closes both streams even when the copy throws, and a null stream from the
                // resolver falls to the elvis branch, so both failures reach the same catch.
                inputStream?.use { input ->
                    FileOutputStream(archivoDestino).use { output -> input.copyTo(output) }
                } ?: throw FileNotFoundException(it.toString())
                pdfPath = archivoDestino.absolutePath
                tvPdfActual.text = "PDF: $nombreArchivo"
                tvPdfActual.visibility = View.VISIBLE
                Toast.makeText(this, "PDF guardado", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The result is ignored; this launcher only opens the viewer.
     */
    private val verPdfLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editar_certificado)

        // Inicializar SesionManager si es necesario
        SesionManager.init(this)

        // A missing extra defaults to 0, so the screen opens in create mode.
        certificadoId = intent.getIntExtra("certificado_id", 0)

        // Inicializar Views
        initViews()

        // Configurar Toolbar
        setupToolbar()

        // Configurar DatePickers
        setupDatePickers()

        // Configurar Listeners
        setupListeners()

        // Cargar datos (lista de tipos de certificados y luego el certificado si es edición)
        cargarTiposCertificados()

        // Both loads run at the same time with no fixed finishing order, which is why each one
        // handles the case where the other finished first.
        if (certificadoId != 0) {
            cargarCertificado()
        }
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        etNombre = findViewById(R.id.etNombre)
        etFechaExpedicion = findViewById(R.id.etFechaExpedicion)
        etFechaCaducidad = findViewById(R.id.etFechaCaducidad)
        cbProblemas = findViewById(R.id.cbProblemas)
        btnSubirPdf = findViewById(R.id.btnSubirPdf)
        tvPdfActual = findViewById(R.id.tvPdfActual)
        btnGuardar = findViewById(R.id.btnGuardar)
        progressBar = findViewById(R.id.progressBar)
        spinnerCertificados = findViewById(R.id.spinnerCertificados)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The same id test that decides between insert and update picks the title.
        supportActionBar?.title = if (certificadoId == 0) "Nuevo Certificado" else "Editar Certificado"
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupDatePickers() {
        // The calendar is read once here, so both dialogs open on the day the screen was created,
        // not on the date already in the field.
        val calendario = Calendar.getInstance()

        etFechaExpedicion.setOnClickListener {
            // DatePickerDialog months are zero-based, hence month + 1; for example, day 5 with
            // month index 2 becomes the text 05/03 followed by the four-digit year.
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    etFechaExpedicion.setText(String.format("%02d/%02d/%04d", day, month + 1, year))
                },
                calendario.get(Calendar.YEAR),
                calendario.get(Calendar.MONTH),
                calendario.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Uses the same day/month/year text format as the issue date, and the two dates are not
        // checked against each other.
        etFechaCaducidad.setOnClickListener {
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    etFechaCaducidad.setText(String.format("%02d/%02d/%04d", day, month + 1, year))
                },
                calendario.get(Calendar.YEAR),
                calendario.get(Calendar.MONTH),
                calendario.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    // Flag para evitar que el listener sobrescriba el nombre al setear por código
    private var isSpinnerSetting = false

    /**
     * Reads the types as (id, name) pairs off the main thread, then installs the adapter and
     * listener on the main thread, where every view and field write happens.
     */
    private fun cargarTiposCertificados() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val lista = DatabaseManager.getAllCertiBase()
                withContext(Dispatchers.Main) {
                    // Kept so that cargarCertificado can look up the spinner index if the
                    // certificate arrives later.
                    listaCertibase = lista
                    spinnerCertificados.adapter = CertiBaseSpinnerAdapter(this@EditarCertificadoActivity, lista)

                    spinnerCertificados.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // A selection made from code keeps the name already in etNombre instead
                            // of replacing it with the type's name. The spinner reports it only at
                            // its next layout, after isSpinnerSetting is cleared, so the type that is
                            // already chosen is skipped too.
                            if (!isSpinnerSetting && lista[position].first != idCertiSeleccionado) {
                                // For example, choosing the pair (7, name) sets
                                // idCertiSeleccionado to 7 and replaces etNombre with that name.
                                // In create mode the spinner reports its first entry once it lays
                                // out, so the first type and its name are filled in without user
                                // action.
                                val (certiId, certiNombre) = lista[position]
                                idCertiSeleccionado = certiId
                                etNombre.setText(certiNombre)
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            // Resetting to -1 blocks saving until a type is picked again.
                            idCertiSeleccionado = -1
                        }
                    }

                    // Si el certificado ya cargó (edición), seleccionar ahora
                    if (certificadoId != 0 && certificadoCargado != null) {
                        val entity = certificadoCargado!!
                        // indexOfFirst gives -1 when the stored type is not in the list, and the
                        // selection is then left alone.
                        val idx = lista.indexOfFirst { it.first == entity.idcerti }
                        if (idx != -1) {
                            isSpinnerSetting = true
                            spinnerCertificados.setSelection(idx)
                            idCertiSeleccionado = entity.idcerti
                            isSpinnerSetting = false
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // If loading fails, the spinner has no adapter, so idCertiSeleccionado stays
                    // -1 and saving is refused.
                    Toast.makeText(this@EditarCertificadoActivity, "Error al cargar tipos: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupListeners() {
        btnSubirPdf.setOnClickListener {
            // GetContent filters the picker by this MIME type, and the result goes to
            // seleccionarPdfLauncher.
            seleccionarPdfLauncher.launch("application/pdf")
        }

        tvPdfActual.setOnClickListener {
            // The label opens the viewer only when a non-empty path is known; otherwise the tap
            // does nothing.
            pdfPath?.takeIf { it.isNotEmpty() }?.let {
                val intent = Intent(this@EditarCertificadoActivity, VisorPDFActivity::class.java).apply {
                    putExtra("pdf_path", it)
                }
                verPdfLauncher.launch(intent)
            }
        }

        btnGuardar.setOnClickListener {
            guardarCertificado()
        }
    }

    /**
     * Shows progress while one row is read by id. A null result leaves the form empty but still in
     * edit mode.
     */
    private fun cargarCertificado() {
        progressBar.visibility = View.VISIBLE

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val certificado = DatabaseManager.getCertificadoById(certificadoId)

                withContext(Dispatchers.Main) {
                    if (certificado != null) {
                        // Read by cargarTiposCertificados when the types arrive after this.
                        certificadoCargado = certificado
                        // Si la lista de tipos de certificados ya se cargó, seleccionar por ID
                        if (certificado.idcerti != 0 && listaCertibase.isNotEmpty()) {
                            // This covers the case where the types arrived first.
                            // idCertiSeleccionado is set before the deferred spinner callback
                            // runs, so that callback matches the id and skips the name overwrite.
                            val idx = listaCertibase.indexOfFirst { it.first == certificado.idcerti }
                            if (idx != -1) {
                                spinnerCertificados.setSelection(idx)
                                idCertiSeleccionado = certificado.idcerti
                            }
                        }

                        // These fields are written after the selection, so the stored name wins
                        // over the type's default name.
                        etNombre.setText(certificado.nombre)
                        etFechaExpedicion.setText(certificado.fechaExpedicion)
                        etFechaCaducidad.setText(certificado.fechaCaducidad)
                        cbProblemas.isChecked = certificado.problemas

                        // Cargar PDF — solo mostrar label, NO abrir automáticamente
                        pdfPath = certificado.pdfPath
                        if (!pdfPath.isNullOrEmpty()) {
                            // Only the part after the last slash is shown; for example, a path
                            // ending in /cert_123.pdf is shown as "PDF: cert_123.pdf".
                            tvPdfActual.text = "PDF: ${pdfPath?.substringAfterLast("/")}"
                            tvPdfActual.visibility = View.VISIBLE
                        }
                    }

                    // Progress is hidden whether or not a row was found.
                    progressBar.visibility = View.GONE
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@EditarCertificadoActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Checks are made in this order: type, then name, then session. Only after they pass is the
     * entity built, with blank date fields stored as null instead of empty text.
     */
    private fun guardarCertificado() {
        // Validar tipo de certificado seleccionado
        if (idCertiSeleccionado == -1) {
            Toast.makeText(this, "Selecciona un tipo de certificado", Toast.LENGTH_SHORT).show()
            return
        }
        // Validar nombre (campo final autorrelleno)
        if (etNombre.text.isNullOrBlank()) {
            // The error is shown on the field itself, and nothing else changes.
            etNombre.error = "Campo obligatorio"
            return
        }

        val buqueId = SesionManager.getBuqueId()
        // -1 from SesionManager is treated as no ship in the session, so the screen closes without
        // saving.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Crear entidad final
        val certificadoFinal = CertificadoEntity(
            id = certificadoId,
            idbuque = buqueId,
            idcerti = idCertiSeleccionado,
            nombre = etNombre.text.toString(),
            fechaExpedicion = etFechaExpedicion.text.toString().takeIf { it.isNotBlank() },
            fechaCaducidad = etFechaCaducidad.text.toString().takeIf { it.isNotBlank() },
            problemas = cbProblemas.isChecked,
            pdfPath = pdfPath
        )

        // Guardar en background
        progressBar.visibility = View.VISIBLE
        // Disabling the button prevents a second write from starting while this one is still
        // running.
        btnGuardar.isEnabled = false

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Id 0 inserts a new row; any other id updates the existing row with that id.
                if (certificadoId == 0) {
                    // INSERT
                    DatabaseManager.insertCertificado(certificadoFinal)
                } else {
                    // UPDATE
                    DatabaseManager.updateCertificado(certificadoFinal)
                }

                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarCertificadoActivity, "Certificado guardado", Toast.LENGTH_SHORT).show()
                    // The screen closes only after a successful write.
                    finish()
                }

            } catch (e: Exception) {
                // On failure the form keeps its values and the button is re-enabled so the user
                // can try again.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarCertificadoActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
