/*
 * Creates or edits a crew member record for the current vessel through a single form. onCreate
 * reads the id extra, then starts loading the fishing titles and, for an existing id, the stored
 * record. Each load runs on the IO dispatcher and is applied to the views back on the main
 * dispatcher. The shared fields listaTitulos, tripulante and idTituloSeleccionado carry state
 * between those loads, the spinner and the save. Saving validates the form, builds a
 * TripulanteEntity from the views and inserts or updates it through DatabaseManager; on success it
 * returns RESULT_OK and closes the screen.
 */
package com.ixbera.buquesoffline.ui.tripulacion

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditarTripulanteActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var etNombre: TextInputEditText
    private lateinit var etNif: TextInputEditText
    private lateinit var etCargo: TextInputEditText
    private lateinit var etFechaEmbarque: TextInputEditText
    private lateinit var etFechaDesembarque: TextInputEditText
    private lateinit var etFechaReconocimiento: TextInputEditText
    private lateinit var etMotivo: TextInputEditText
    private lateinit var cbPatron: CheckBox
    private lateinit var cbLista: CheckBox
    private lateinit var cbEnrole: CheckBox
    private lateinit var cbDesenrole: CheckBox
    private lateinit var spinnerTitulos: AppCompatSpinner
    private lateinit var btnGuardar: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Zero means a new crew member; any other value is the record being edited, and
     * guardarTripulante chooses insert or update from it.
     */
    private var tripulanteId: Int = 0
    /**
     * Stays null for a new crew member or when no record with tripulanteId was found.
     */
    private var tripulante: TripulanteEntity? = null
    /**
     * Pairs of title id and text in spinner order, so a spinner position indexes straight into
     * this list.
     */
    private var listaTitulos: List<Pair<Int, String>> = emptyList()
    /**
     * -1 means no title is chosen, which validarCampos rejects; any other value is the title id
     * (first of the pair), not the spinner position.
     */
    private var idTituloSeleccionado: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editar_tripulante)

        // Initialised first so that SesionManager.getBuqueId can be read later when saving.
        SesionManager.init(this)
        initViews()
        setupToolbar()
        setupDatePickers()

        // A missing extra yields 0, which puts the screen in create mode.
        tripulanteId = intent.getIntExtra("tripulante_id", 0)

        cargarTitulosSpinner()

        // The two loads run at the same time; whichever finishes second preselects the stored title.
        if (tripulanteId != 0) {
            supportActionBar?.title = "Editar Tripulante"
            cargarDatosTripulante()
        } else {
            supportActionBar?.title = "Nuevo Tripulante"
        }

        setupListeners()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        etNombre = findViewById(R.id.etNombre)
        etNif = findViewById(R.id.etNif)
        etCargo = findViewById(R.id.etCargo)
        etFechaEmbarque = findViewById(R.id.etFechaEmbarque)
        etFechaDesembarque = findViewById(R.id.etFechaDesembarque)
        etFechaReconocimiento = findViewById(R.id.etFechaReconocimiento)
        etMotivo = findViewById(R.id.etMotivo)
        cbPatron = findViewById(R.id.cbPatron)
        cbLista = findViewById(R.id.cbLista)
        cbEnrole = findViewById(R.id.cbEnrole)
        cbDesenrole = findViewById(R.id.cbDesenrole)
        btnGuardar = findViewById(R.id.btnGuardar)
        progressBar = findViewById(R.id.progressBar)
        spinnerTitulos = findViewById(R.id.spinnerTitulos)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupDatePickers() {
        // Read once when the listeners are attached, so each dialog opens at that day rather than
        // at the date already in its field.
        val calendar = Calendar.getInstance()

        etFechaEmbarque.setOnClickListener {
            DatePickerDialog(this, { _, year, month, day ->
                val fecha = String.format("%02d/%02d/%04d", day, month + 1, year)
                // The picker's month is zero-based, hence month + 1; day 5 of month index 0
                // becomes "05/01/" followed by the four-digit year.
                etFechaEmbarque.setText(fecha)
            }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        etFechaDesembarque.setOnClickListener {
            DatePickerDialog(this, { _, year, month, day ->
                val fecha = String.format("%02d/%02d/%04d", day, month + 1, year)
                etFechaDesembarque.setText(fecha)
            }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        etFechaReconocimiento.setOnClickListener {
            DatePickerDialog(this, { _, year, month, day ->
                val fecha = String.format("%02d/%02d/%04d", day, month + 1, year)
                etFechaReconocimiento.setText(fecha)
            }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    private fun cargarTitulosSpinner() {
        // Runs the query off the main thread; views are only touched inside
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val titulos = DatabaseManager.getAllTitulosPesca()

                withContext(Dispatchers.Main) {
                    // Stored before the selection step so that seleccionarTituloGuardado has a
                    // list to search.
                    listaTitulos = titulos

                    spinnerTitulos.adapter = TituloSpinnerAdapter(this@EditarTripulanteActivity, titulos)
                    // The crew member may have loaded first; its stored title is selected now.
                    seleccionarTituloGuardado()

                    // Attached after the adapter and the stored selection are set; with an empty
                    // title list nothing is ever selected, idTituloSeleccionado stays -1 and
                    // validarCampos blocks saving.
                    spinnerTitulos.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Maps the spinner position back to the title id through the same
                            // titulos list the adapter was built from.
                            idTituloSeleccionado = titulos[position].first
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            idTituloSeleccionado = -1
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed load leaves the spinner without an adapter and listaTitulos empty, so
                // no title can be chosen.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EditarTripulanteActivity, "Error al cargar títulos: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun cargarDatosTripulante() {
        // Returns early in create mode, so no query is made when there is no record to load.
        if (tripulanteId == 0) return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val tripulanteLocal = DatabaseManager.getTripulanteById(tripulanteId)
                withContext(Dispatchers.Main) {
                    // When no record matches, the form stays empty and tripulante stays null, yet
                    // tripulanteId is still non-zero, so saving will call updateTripulante.
                    if (tripulanteLocal != null) {
                        tripulante = tripulanteLocal
                        etNombre.setText(tripulanteLocal.nombre)
                        etNif.setText(tripulanteLocal.nif)
                        // Null fields are shown as empty text rather than the literal "null".
                        etCargo.setText(tripulanteLocal.cargo ?: "")
                        etFechaEmbarque.setText(tripulanteLocal.fechaEmbarque ?: "")
                        etFechaDesembarque.setText(tripulanteLocal.fechaDesenrole ?: "")
                        etFechaReconocimiento.setText(tripulanteLocal.fechaReconocimiento ?: "")
                        etMotivo.setText(tripulanteLocal.motivoDesenrole ?: "")
                        // Runs after tripulante is assigned, because seleccionarTituloGuardado
                        // reads it.
                        seleccionarTituloGuardado()
                        cbPatron.isChecked = tripulanteLocal.patron
                        cbLista.isChecked = tripulanteLocal.lista
                        cbEnrole.isChecked = tripulanteLocal.enrole
                        cbDesenrole.isChecked = tripulanteLocal.desenrole
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EditarTripulanteActivity, "Error al cargar datos: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Selects the loaded crew member's title once the titles are there too; until then, or when
     * the title is not in the list, it does nothing. idTituloSeleccionado is set directly, so
     * saving uses the stored title even before the spinner reports the selection.
     */
    private fun seleccionarTituloGuardado() {
        val posicion = listaTitulos.indexOfFirst { it.first == tripulante?.idTitulo }
        if (posicion != -1) {
            spinnerTitulos.setSelection(posicion)
            idTituloSeleccionado = listaTitulos[posicion].first
        }
    }

    /**
     * Same field mapping as cargarDatosTripulante, but it posts the spinner selection.
     */
    private fun mostrarDatosTripulante(tripulante: TripulanteEntity) {
        etNombre.setText(tripulante.nombre)
        etNif.setText(tripulante.nif)
        etCargo.setText(tripulante.cargo ?: "")
        etFechaEmbarque.setText(tripulante.fechaEmbarque ?: "")
        etFechaDesembarque.setText(tripulante.fechaDesenrole ?: "")
        etFechaReconocimiento.setText(tripulante.fechaReconocimiento ?: "")
        etMotivo.setText(tripulante.motivoDesenrole ?: "")

        if (tripulante.idTitulo != null && listaTitulos.isNotEmpty()) {
            val posicion = listaTitulos.indexOfFirst { it.first == tripulante.idTitulo }
            if (posicion != -1) {
                spinnerTitulos.post {
                    spinnerTitulos.setSelection(posicion)
                }
                idTituloSeleccionado = tripulante.idTitulo
            }
        }

        cbPatron.isChecked = tripulante.patron
        cbLista.isChecked = tripulante.lista
        cbEnrole.isChecked = tripulante.enrole
        cbDesenrole.isChecked = tripulante.desenrole
    }

    /**
     * Checks run in order (name, then NIF, then title) and stop at the first failure, so only one
     * problem is reported per tap.
     */
    private fun validarCampos(): Boolean {
        // isNullOrBlank also rejects input made only of spaces.
        if (etNombre.text.isNullOrBlank()) {
            etNombre.error = "Campo obligatorio"
            return false
        }
        if (etNif.text.isNullOrBlank()) {
            etNif.error = "Campo obligatorio"
            return false
        }
        // Also blocks saving an existing record before its titles have finished loading, since the
        // id is still -1 then.
        if (idTituloSeleccionado == -1) {
            Toast.makeText(this, "Selecciona un título", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * The entity is built from the views on the main thread before the coroutine starts, so the IO
     * block never reads widgets.
     */
    private fun guardarTripulante() {
        if (!validarCampos()) return

        // Assigns the record to the vessel of the current session, whatever vessel it belonged to
        // before.
        val buqueId = SesionManager.getBuqueId()

        // A blank position, boarding date or medical check date is saved as an empty string, while
        // a blank disembark date or reason becomes null through takeIf; because validarCampos has
        // already rejected -1, idTitulo is never null here.
        val tripulanteActualizado = TripulanteEntity(
            id = tripulanteId,
            idbuque = buqueId,
            nombre = etNombre.text.toString(),
            nif = etNif.text.toString(),
            cargo = etCargo.text.toString(),
            fechaEmbarque = etFechaEmbarque.text.toString(),
            fechaReconocimiento = etFechaReconocimiento.text.toString(),
            idTitulo = if (idTituloSeleccionado != -1) idTituloSeleccionado else null,
            fechaDesenrole = etFechaDesembarque.text.toString().takeIf { it.isNotBlank() },
            motivoDesenrole = etMotivo.text.toString().takeIf { it.isNotBlank() },
            patron = cbPatron.isChecked,
            lista = cbLista.isChecked,
            enrole = cbEnrole.isChecked,
            desenrole = cbDesenrole.isChecked
        )

        // The button stays disabled while the write runs, so repeated taps cannot start a second
        // write; both outcomes re-enable it.
        progressBar.visibility = View.VISIBLE
        btnGuardar.isEnabled = false

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // With id 0 the entity goes to insertTripulante; any other id is written with
                // updateTripulante.
                if (tripulanteId == 0) {
                    DatabaseManager.insertTripulante(tripulanteActualizado)
                } else {
                    DatabaseManager.updateTripulante(tripulanteActualizado)
                }

                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarTripulanteActivity, "Tripulante guardado correctamente", Toast.LENGTH_SHORT).show()
                    // The result is set before finish so that the calling screen receives
                    // RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                }
            } catch (e: Exception) {
                // On failure the form stays open with its contents intact, so the user can try
                // again.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarTripulanteActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun setupListeners() {
        btnGuardar.setOnClickListener { guardarTripulante() }
    }

    /**
     * setOnClickListener replaces any earlier listener, so attaching it again here still leaves a
     * single handler on the button.
     */
    override fun onResume() {
        super.onResume()
        setupListeners()
    }
}
