/*
 * Lets the user create or edit one alternancia record for the buque of the current session.
 * onCreate reads the record id: 0 means new, and any other value means edit. It fills the arte
 * spinner on a background thread, and only once that list is in place does it load an existing
 * record, so the stored arte id can be matched to a spinner position. A picked PDF is copied into
 * app storage and its path kept until save. Saving checks the form, builds an AlternanciaEntity,
 * and inserts or updates it off the main thread before returning RESULT_OK.
 */
package com.ixbera.buquesoffline.ui.alternancias

import android.app.DatePickerDialog
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.databinding.ActivityEditarAlternanciaBinding
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditarAlternanciaActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEditarAlternanciaBinding
    /**
     * 0 selects create mode: it sets the toolbar title, skips loading a record, and makes save
     * call insert rather than update.
     */
    private var alternanciaId: Int = 0
    /**
     * Comes from the loaded record or from guardarPdfLocal and is saved as-is; it stays null when
     * no PDF was ever set.
     */
    private var pdfPath: String? = null
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * it. It is empty until cargarArtes finishes.
     */
    private var listaArtes: List<Pair<String, String>> = emptyList() // (id, nombre)

    // Launcher para seleccionar PDF desde el dispositivo
    private val seleccionarPdfLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { guardarPdfLocal(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditarAlternanciaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both managers must be initialised before the loaders and the save path below call them.
        SesionManager.init(this)
        DatabaseManager.init(this)

        // A missing extra also yields 0, so the screen opens in create mode.
        alternanciaId = intent.getIntExtra("alternancia_id", 0)

        setupToolbar()
        setupDatePickers()
        cargarArtes()
        setupSubirPdf()
        setupGuardar()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = if (alternanciaId == 0) "Nueva Alternancia" else "Editar Alternancia"
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupDatePickers() {
        binding.etFecha.setOnClickListener {
            mostrarDatePicker { fecha -> binding.etFecha.setText(fecha) }
        }
        binding.etFechaCaducidad.setOnClickListener {
            mostrarDatePicker { fecha -> binding.etFechaCaducidad.setText(fecha) }
        }
    }

    /**
     * The dialog always opens on today's date, not on the field's current text. DatePicker months
     * are zero-based, so picking day 5 of the third month gives month 2, and the text starts
     * "05/03/".
     */
    private fun mostrarDatePicker(onDateSet: (String) -> Unit) {
        val calendar = Calendar.getInstance()
        DatePickerDialog(
            this,
            { _, year, month, day ->
                // Formato dd/MM/yyyy
                val fecha = String.format("%02d/%02d/%04d", day, month + 1, year)
                onDateSet(fecha)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Artes are read on IO, but the adapter and listaArtes are set on Main, because views may only
     * be touched there.
     */
    private fun cargarArtes() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val artes = DatabaseManager.getAllArtes()
                withContext(Dispatchers.Main) {
                    listaArtes = artes
                    val nombres = artes.map { it.second }
                    val adapter = ArrayAdapter(
                        this@EditarAlternanciaActivity,
                        android.R.layout.simple_spinner_item,
                        nombres
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    binding.spinnerArtes.adapter = adapter

                    // Si es edición, cargar datos existentes
                    if (alternanciaId != 0) {
                        // Called from inside the main-thread block, after the adapter is set, so
                        // indexOfFirst below searches a filled listaArtes.
                        cargarAlternancia()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EditarAlternanciaActivity, "Error al cargar artes: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun cargarAlternancia() {
        binding.progressBar.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val alternancia = DatabaseManager.getAlternanciaById(alternanciaId)
                withContext(Dispatchers.Main) {
                    // If no record has this id, the fields stay empty and only the progress bar is
                    // hidden.
                    alternancia?.let {
                        binding.etNumDoc.setText(it.numDoc)
                        binding.etFecha.setText(it.fecha)
                        binding.etFechaCaducidad.setText(it.fechaCaducidad)
                        binding.etTripulantes.setText(it.tripulantes.toString())
                        binding.cbActivo.isChecked = it.activo

                        // Seleccionar el arte en el spinner
                        val index = listaArtes.indexOfFirst { art -> art.first == it.arte }
                        if (index >= 0) binding.spinnerArtes.setSelection(index)

                        pdfPath = it.pdfPath
                        if (!pdfPath.isNullOrEmpty()) {
                            // Only the file name is shown, not the full path.
                            binding.tvPdfActual.text = "PDF: ${File(pdfPath!!).name}"
                            binding.tvPdfActual.visibility = View.VISIBLE
                        }
                    }
                    binding.progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this@EditarAlternanciaActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupSubirPdf() {
        binding.btnSubirPdf.setOnClickListener {
            seleccionarPdfLauncher.launch("application/pdf")
        }
    }

    /**
     * Copies the picked content into filesDir under a name made from the current time in
     * milliseconds, so each upload gets its own file. A null stream is turned into
     * FileNotFoundException, so every failure ends in the same toast.
     */
    private fun guardarPdfLocal(uri: Uri) {
        try {
            val inputStream = contentResolver.openInputStream(uri)
            val fileName = "alternancia_${System.currentTimeMillis()}.pdf"
            val outputFile = File(filesDir, fileName)

            inputStream?.use { input ->
                FileOutputStream(outputFile).use { output ->
                    input.copyTo(output)
                }
            } ?: throw FileNotFoundException(uri.toString())
            // pdfPath changes only after the copy has finished; on any exception it keeps its
            // previous value.
            pdfPath = outputFile.absolutePath
            binding.tvPdfActual.text = "PDF: $fileName"
            binding.tvPdfActual.visibility = View.VISIBLE
            Toast.makeText(this, "PDF guardado localmente", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Error al guardar PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupGuardar() {
        binding.btnGuardar.setOnClickListener { guardarAlternancia() }
    }

    private fun guardarAlternancia() {
        // numDoc is the only required field; every other input may be blank.
        if (binding.etNumDoc.text.isNullOrBlank()) {
            binding.etNumDoc.error = "Campo obligatorio"
            return
        }

        val buqueId = SesionManager.getBuqueId()
        // -1 means no valid session, so the screen closes without saving.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val posArte = binding.spinnerArtes.selectedItemPosition
        // The spinner reports a negative position when it has no selection, for example when no
        // artes were loaded.
        if (posArte < 0) {
            Toast.makeText(this, "Selecciona un arte", Toast.LENGTH_SHORT).show()
            return
        }
        // The spinner position maps to the arte id through listaArtes' shared order.
        val arteId = listaArtes[posArte].first

        val alternancia = AlternanciaEntity(
            id = alternanciaId,
            idbuque = buqueId,
            numDoc = binding.etNumDoc.text.toString(),
            arte = arteId,
            fecha = binding.etFecha.text.toString().takeIf { it.isNotBlank() },
            fechaCaducidad = binding.etFechaCaducidad.text.toString().takeIf { it.isNotBlank() },
            tripulantes = binding.etTripulantes.text.toString().toIntOrNull() ?: 0,
            activo = binding.cbActivo.isChecked,
            pdfPath = pdfPath
        )

        binding.progressBar.visibility = View.VISIBLE
        // The button is disabled while the write runs, so a second tap cannot start another save.
        binding.btnGuardar.isEnabled = false

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Uses the same 0 check as the title: 0 inserts a new row, and any other id
                // updates that row.
                if (alternanciaId == 0) {
                    DatabaseManager.insertAlternancia(alternancia)
                } else {
                    DatabaseManager.updateAlternancia(alternancia)
                }
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarAlternanciaActivity,
                        if (alternanciaId == 0) "Alternancia creada" else "Alternancia actualizada",
                        Toast.LENGTH_SHORT).show()
                    // Reports success to the calling screen just before closing; the error path
                    // re-enables the button and stays open.
                    setResult(RESULT_OK)
                    finish()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarAlternanciaActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Handles the home/up item by closing the screen, the same as the toolbar navigation listener.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
