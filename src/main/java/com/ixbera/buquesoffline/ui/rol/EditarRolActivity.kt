/*
 * Creates or edits a role record for the vessel held in the session, with a rol_id extra of 0
 * meaning a new record. onCreate loads the port list on an IO coroutine and fills both port
 * spinners on the main thread. When editing, cargarRol runs only after that, so stored port IDs
 * can be turned into spinner positions. listaPuertosCompleta is shared between loading and saving
 * as the position-to-ID map. pdfPath comes either from a picked file copied into app storage or
 * from the loaded record. guardarRol validates the form, inserts or updates on IO, and returns
 * RESULT_OK.
 */
package com.ixbera.buquesoffline.ui.rol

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
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.databinding.ActivityEditarRolBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Calendar

class EditarRolActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEditarRolBinding
    /**
     * Zero means a new record. This value picks the toolbar title, insert versus update, and the
     * success message.
     */
    private var rolId: Int = 0
    /**
     * Holds the absolute path of the PDF copy in filesDir or the path loaded from the record; it
     * is saved unchanged.
     */
    private var pdfPath: String? = null
    /**
     * The order must match the code mappings in cargarRol and guardarRol: position 0 is A, 1 is E,
     * 2 is D.
     */
    private val acciones = listOf("Activación", "Enrole", "Desenrole")
    private val codigosAccion = listOf("A", "E", "D")
    /**
     * Pairs of (port id, name) in the same order as the spinner adapter, so a spinner position
     * indexes straight into this list.
     */
    private var listaPuertosCompleta: List<Pair<Int, String>> = emptyList()

    /**
     * Registered as a property initializer so the launcher exists before the activity starts. A
     * null uri, when the user cancels, does nothing.
     */
    private val seleccionarPdfLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let { guardarPdfLocal(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditarRolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SesionManager.init(this)
        DatabaseManager.init(this)
        // A missing extra falls back to 0, which opens the screen in new-record mode.
        rolId = intent.getIntExtra("rol_id", 0)

        setupToolbar()
        setupSpinners()
        setupDatePickers()
        setupSubirPdf()
        setupGuardar()
        if (rolId != 0) {
            // Esperar a que los spinners se carguen antes de cargar el rol
            cargarPuertos {
                cargarRol()
            }
        } else {
            cargarPuertos()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = if (rolId == 0) "Nuevo Rol" else "Editar Rol"
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupSpinners() {
        val adapterAccion = ArrayAdapter(this, android.R.layout.simple_spinner_item, acciones)
        adapterAccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerAccion.adapter = adapterAccion
    }

    private fun cargarPuertos(onSpinnerReady: () -> Unit = {}) {
        // The list is assigned on the IO thread before switching to Main, so it is filled by the
        // time the callback runs.
        CoroutineScope(Dispatchers.IO).launch {
            val puertos = DatabaseManager.getAllPuertos()
            listaPuertosCompleta = puertos
            val nombresPuertos = puertos.map { it.second }
            withContext(Dispatchers.Main) {
                val adapter = ArrayAdapter(this@EditarRolActivity, android.R.layout.simple_spinner_item, nombresPuertos)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // One adapter serves both spinners, so their positions line up with
                // listaPuertosCompleta in the same way.
                binding.spinnerPuertoE.adapter = adapter
                binding.spinnerPuertoS.adapter = adapter
                // Runs after the adapters are set, so any setSelection made inside the callback
                // has items to select.
                onSpinnerReady()
            }
        }
    }

    private fun setupDatePickers() {
        binding.etFecha.setOnClickListener {
            mostrarDatePicker { binding.etFecha.setText(it) }
        }
    }

    private fun mostrarDatePicker(onDateSet: (String) -> Unit) {
        // The picker always opens on today's date, not on the date already in the field.
        val calendar = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            val fecha = String.format("%02d/%02d/%04d", day, month + 1, year)
            onDateSet(fecha)
        },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun setupSubirPdf() {
        binding.btnSubirPdf.setOnClickListener { seleccionarPdfLauncher.launch("application/pdf") }
    }

    /**
     * Copies the chosen content into private storage, so the saved path does not depend on the
     * picked Uri staying reachable.
     */
    private fun guardarPdfLocal(uri: Uri) {
        try {
            val inputStream = contentResolver.openInputStream(uri)
            // The current-millis name gives each pick a new file rather than overwriting an
            // earlier copy.
            val fileName = "rol_${System.currentTimeMillis()}.pdf"
            val file = File(filesDir, fileName)
            inputStream?.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            } ?: throw FileNotFoundException(uri.toString())
            pdfPath = file.absolutePath
            binding.tvPdfActual.text = "PDF: $fileName"
            binding.tvPdfActual.visibility = View.VISIBLE
            Toast.makeText(this, "PDF guardado localmente", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Error al guardar PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun cargarRol() {
        binding.progressBar.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val rol = DatabaseManager.getRolById(rolId)
                withContext(Dispatchers.Main) {
                    // If no record has this id, the fields stay empty and only the progress bar is
                    // hidden.
                    rol?.let {
                        binding.etTitulo.setText(it.titulo)
                        binding.etFecha.setText(it.fecha ?: "")
                        binding.etCuadro.setText(it.cuadro ?: "")
                        binding.etCondicion.setText(it.condiciones ?: "")
                        binding.etRadio.setText(it.coberturaRadio ?: "")
                        binding.cbActivo.isChecked = it.activo
                        // Any unrecognised action code selects index 1, the same as "E".
                        val accionIndex = when (it.accion) {
                            "A" -> 0
                            "E" -> 1
                            "D" -> 2
                            else -> 1
                        }
                        binding.spinnerAccion.setSelection(accionIndex)
                        // If the port list is empty or a stored ID is not found, the spinner keeps
                        // its current selection. Saving then writes whatever that position maps
                        // to.
                        if (listaPuertosCompleta.isNotEmpty()) {
                            it.puertoE?.let { puertoId ->
                                val index = listaPuertosCompleta.indexOfFirst { puerto -> puerto.first == puertoId }
                                if (index >= 0) binding.spinnerPuertoE.setSelection(index)
                            }
                            it.puertoS?.let { puertoId ->
                                val index = listaPuertosCompleta.indexOfFirst { puerto -> puerto.first == puertoId }
                                if (index >= 0) binding.spinnerPuertoS.setSelection(index)
                            }
                        }
                        // The record's path replaces any earlier value. Only the file name is
                        // shown to the user.
                        pdfPath = it.pdfPath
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
                    Toast.makeText(this@EditarRolActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupGuardar() {
        binding.btnGuardar.setOnClickListener { guardarRol() }
    }

    private fun guardarRol() {
        // The title is the only required field; an error is shown and nothing is saved.
        if (binding.etTitulo.text.isNullOrBlank()) {
            binding.etTitulo.error = "Campo obligatorio"
            return
        }
        val buqueId = SesionManager.getBuqueId()
        // -1 marks a session with no vessel, so the screen closes without saving.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val accion = when (binding.spinnerAccion.selectedItemPosition) {
            0 -> "A"
            1 -> "E"
            else -> "D"
        }
        // Obtener IDs de puertos desde el spinner
        val puertoEId = if (binding.spinnerPuertoE.selectedItemPosition >= 0)
            listaPuertosCompleta.getOrNull(binding.spinnerPuertoE.selectedItemPosition)?.first
        else null
        val puertoSId = if (binding.spinnerPuertoS.selectedItemPosition >= 0)
            listaPuertosCompleta.getOrNull(binding.spinnerPuertoS.selectedItemPosition)?.first
        else null

        // id stays 0 for a new record. Optional text fields that are blank are stored as null
        // rather than as empty strings.
        val rol = RolEntity(
            id = rolId,
            idbuque = buqueId,
            titulo = binding.etTitulo.text.toString(),
            fecha = binding.etFecha.text.toString().takeIf { it.isNotBlank() },
            accion = accion,
            cuadro = binding.etCuadro.text.toString().takeIf { it.isNotBlank() },
            condiciones = binding.etCondicion.text.toString().takeIf { it.isNotBlank() },
            coberturaRadio = binding.etRadio.text.toString().takeIf { it.isNotBlank() },
            activo = binding.cbActivo.isChecked,
            pdfPath = pdfPath,
            puertoE = puertoEId,
            puertoS = puertoSId
        )
        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button stops a second tap from starting another insert while this one
        // runs.
        binding.btnGuardar.isEnabled = false
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (rolId == 0) DatabaseManager.insertRol(rol)
                else DatabaseManager.updateRol(rol)
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarRolActivity, if (rolId == 0) "Rol creado" else "Rol actualizado", Toast.LENGTH_SHORT).show()
                    // RESULT_OK is set only after a successful write, so the caller can reload its
                    // list.
                    setResult(RESULT_OK)
                    finish()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarRolActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow finishes the activity, the same as the navigation listener set in
        // setupToolbar.
        if (item.itemId == android.R.id.home) { finish(); return true }
        return super.onOptionsItemSelected(item)
    }
}
