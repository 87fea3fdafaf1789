/*
 * An Android screen that creates a new dispatch record or edits an existing one, depending on the
 * "despacho_id" extra, where 0 means a new record. onCreate loads the districts into the spinner
 * on a background thread, and only once the adapter is attached does it load the existing record,
 * so the saved district can be matched to a spinner position. Dates are picked in a dialog as
 * DD/MM/YYYY text, and a chosen PDF is copied into internal storage with its absolute path kept in
 * pdfPath. Saving builds a DespachoEntity from the fields, inserts or updates it off the main
 * thread, then finishes with RESULT_OK.
 */
package com.ixbera.buquesoffline.ui.despachos

import android.app.DatePickerDialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.databinding.ActivityEditarDespachoBinding
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * EditarDespachoActivity.kt
 *
 * Formulario para crear o editar un despacho.
 *
 * La fecha se selecciona con un DatePicker nativo.
 * El Spinner de distrito se carga desde DatabaseManager.
 * El PDF se selecciona con el selector de archivos de Android y se copia
 * al almacenamiento interno de la app.
 */
class EditarDespachoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEditarDespachoBinding

    /**
     * 0 marks creation mode; any other value is the id being edited, and it is also written as the
     * entity id on save.
     */
    private var despachoId: Int = 0


    /**
     * Absolute path of the PDF copy in internal storage, set either by guardarPdfLocal or from the
     * loaded record and saved unchanged, so null means no PDF is attached.
     */
    private var pdfPath: String? = null

    // Launcher para seleccionar un PDF del sistema
    private val seleccionarPdfLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let { guardarPdfLocal(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditarDespachoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Both managers are initialised before anything below reads the session or the database.
        SesionManager.init(this)
        DatabaseManager.init(this)

        // A missing extra falls back to 0, which selects creation mode.
        despachoId = intent.getIntExtra("despacho_id", 0)

        // cargarDespacho runs inside the callback so the spinner adapter already exists when the
        // saved district is looked up; calling it directly could run before the adapter is set and
        // leave the district unselected.
        setupSpinner {

            if (despachoId != 0) {
                cargarDespacho()
            }
        }

        setupToolbar()
        setupDatePickers()
        setupSubirPdf()
        setupGuardar()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // despachoId is already read at this point because setupToolbar runs after the extra is
        // parsed in onCreate.
        supportActionBar?.title = if (despachoId == 0) "Nuevo Despacho" else "Editar Despacho"
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupSpinner(onSpinnerReady: () -> Unit) {
        // Cargar los distritos desde la base de datos local
        CoroutineScope(Dispatchers.IO).launch {
            // The query runs on the IO dispatcher, and the result is passed to Main because views
            // may only be touched on the main thread.
            val distritos = DatabaseManager.getAllDistritos()
            withContext(Dispatchers.Main) {
                val adapter = ArrayAdapter(
                    this@EditarDespachoActivity,
                    android.R.layout.simple_spinner_item,
                    distritos
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spinnerDistrito.adapter = adapter
                // Invoked on the main thread, after the adapter is attached.
                onSpinnerReady()
            }
        }
    }

    /** Configura el DatePicker abriendo un diálogo al tocar los campos de fecha. */
    private fun setupDatePickers() {
        binding.etFecha.setOnClickListener {
            mostrarDatePicker { fecha -> binding.etFecha.setText(fecha) }
        }
        binding.etFechaCaducidad.setOnClickListener {
            mostrarDatePicker { fecha -> binding.etFechaCaducidad.setText(fecha) }
        }
    }

    /** Muestra un DatePickerDialog y llama [onDateSet] con la fecha "DD/MM/YYYY". */
    private fun mostrarDatePicker(onDateSet: (String) -> Unit) {
        // The dialog always opens on today's date, not on the date already in the field.
        val cal = Calendar.getInstance()
        DatePickerDialog(
            this,
            { _: DatePicker, year: Int, month: Int, day: Int ->
                val fecha = String.format("%02d/%02d/%04d", day, month + 1, year)
                onDateSet(fecha)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun setupSubirPdf() {
        binding.btnSubirPdf.setOnClickListener {
            // GetContent is filtered by this MIME type, and a cancelled pick delivers a null Uri
            // that the launcher callback ignores.
            seleccionarPdfLauncher.launch("application/pdf")
        }
    }

    /** Copia el PDF seleccionado al directorio interno de la app y guarda su ruta. */
    private fun guardarPdfLocal(uri: Uri) {
        try {
            val inputStream = contentResolver.openInputStream(uri)
            // The name comes from the current time in milliseconds, so each pick is written to a
            // new file.
            val nombreArchivo = "despacho_${System.currentTimeMillis()}.pdf"
            val archivo = File(filesDir, nombreArchivo)

            // openInputStream may return null; the elvis operator turns that into
            // FileNotFoundException, so the catch shows the error and pdfPath keeps its previous
            // value. Both streams are closed by use.
            inputStream?.use { input ->
                FileOutputStream(archivo).use { output -> input.copyTo(output) }
            } ?: throw FileNotFoundException(uri.toString())
            // pdfPath changes only after the copy has completed without an exception.
            pdfPath = archivo.absolutePath
            binding.tvPdfActual.text = "PDF: $nombreArchivo"
            binding.tvPdfActual.visibility = View.VISIBLE
            Toast.makeText(this, "PDF guardado localmente", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Error al guardar PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /** Carga los datos del despacho para precargar el formulario (modo edición). */
    private fun cargarDespacho() {
        binding.progressBar.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val despacho = DatabaseManager.getDespachoById(despachoId)
                withContext(Dispatchers.Main) {
                    // If no record has that id, the form stays empty and the progress bar is still
                    // hidden below.
                    despacho?.let { d ->
                        binding.etTitulo.setText(d.titulo)
                        binding.etFecha.setText(d.fecha)
                        binding.etFechaCaducidad.setText(d.fechaCaducidad)
                        binding.etTripulantes.setText(d.tripulantes.toString())
                        binding.cbActivo.isChecked = d.activo

                        // Seleccionar el distrito correcto en el Spinner
                        @Suppress("UNCHECKED_CAST")
                        val adapter = binding.spinnerDistrito.adapter as? ArrayAdapter<String>
                        // The spinner labels are collected again to find the saved district's
                        // index; if the adapter is not an ArrayAdapter<String> or the district is
                        // absent, indexOf returns -1 and the current selection is kept.
                        val distritos = if (adapter != null) {
                            (0 until adapter.count)
                                .map { adapter.getItem(it) }
                        } else emptyList()
                        val posicion = distritos.indexOf(d.distrito)
                        if (posicion >= 0) binding.spinnerDistrito.setSelection(posicion)
                        // The stored path is kept so that saving without picking a new file
                        // preserves the existing PDF.
                        pdfPath = d.pdfPath

                        // Mostrar nombre del archivo PDF si ya tiene uno
                        if (!pdfPath.isNullOrEmpty()) {
                            binding.tvPdfActual.text = "PDF: ${File(pdfPath!!).name}"
                            binding.tvPdfActual.visibility = View.VISIBLE
                        }
                    }
                    binding.progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(
                        this@EditarDespachoActivity,
                        "Error: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun setupGuardar() {
        binding.btnGuardar.setOnClickListener { guardarDespacho() }
    }

    /** Valida el formulario y guarda el despacho. */
    private fun guardarDespacho() {
        val titulo = binding.etTitulo.text?.toString().orEmpty()

        if (titulo.isBlank()) {
            binding.etTitulo.error = "Campo obligatorio"
            return
        }

        // A value of -1 is treated as having no logged-in vessel, and the screen closes without
        // saving.
        val buqueId = SesionManager.getBuqueId()
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Blank date fields become null, a blank or non-numeric crew count becomes 0 (for example
        // "abc" gives 0), and the district is an empty string when nothing is selected, such as
        // when the district list is empty.
        val despacho = DespachoEntity(
            id              = despachoId,
            idbuque         = buqueId,
            titulo          = binding.etTitulo.text.toString(),
            fecha           = binding.etFecha.text.toString().ifBlank { null },
            fechaCaducidad  = binding.etFechaCaducidad.text.toString().ifBlank { null },
            distrito        = if (binding.spinnerDistrito.selectedItemPosition >= 0)
                binding.spinnerDistrito.selectedItem.toString() else "",
            tripulantes     = binding.etTripulantes.text.toString().toIntOrNull() ?: 0,
            activo          = binding.cbActivo.isChecked,
            pdfPath         = pdfPath
        )

        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button blocks a second submission while the write is in progress; both
        // outcomes below re-enable it.
        binding.btnGuardar.isEnabled   = false

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Id 0 inserts a new row; any other id updates the row with that id.
                if (despachoId == 0) DatabaseManager.insertDespacho(despacho)
                else DatabaseManager.updateDespacho(despacho)

                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.btnGuardar.isEnabled = true
                    Toast.makeText(
                        this@EditarDespachoActivity,
                        if (despachoId == 0) "Despacho creado" else "Despacho actualizado",
                        Toast.LENGTH_SHORT
                    ).show()
                    // RESULT_OK tells the caller that the data changed; on failure the activity
                    // stays open so the user can retry.
                    setResult(RESULT_OK)
                    finish()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.btnGuardar.isEnabled = true
                    Toast.makeText(
                        this@EditarDespachoActivity,
                        "Error: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
