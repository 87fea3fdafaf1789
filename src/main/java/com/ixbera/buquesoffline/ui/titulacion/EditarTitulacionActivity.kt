/*
 * Creates or edits one crew member's qualification record. onCreate reads the record id and crew
 * member id from the intent, binds the views, then loads the title list on the IO dispatcher and
 * passes it to configurarSpinner on the main thread. When the record id is non-zero,
 * configurarSpinner also fetches the stored record to prefill both dates and the spinner. The
 * selected title id, title list and record id are shared state that guardarTitulacion reads to
 * validate, build an entity, insert or update it off the main thread, then return RESULT_OK and
 * close.
 */
package com.ixbera.buquesoffline.ui.titulacion

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.TitulacionEntity
import com.ixbera.buquesoffline.ui.tripulacion.TituloSpinnerAdapter
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditarTitulacionActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var spinnerTitulos: Spinner
    private lateinit var etFechaEmision: TextInputEditText
    private lateinit var etFechaCaducidad: TextInputEditText
    private lateinit var btnGuardar: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Zero, which is also the default when the extra is absent, means a new record; any other
     * value selects the prefill path and an update on save.
     */
    private var titulacionId: Int = 0
    private var idTripulante: Int = 0
    /**
     * -1 means no title is selected, and guardarTitulacion refuses to save while it holds that
     * value.
     */
    private var idTituloSeleccionado: Int = -1
    /**
     * Pairs of title id and display name, in the same order as the spinner adapter, so a spinner
     * position indexes straight into this list.
     */
    private var titulosList: List<Pair<Int, String>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editar_titulacion)

        titulacionId = intent.getIntExtra("titulacion_id", 0)
        idTripulante = intent.getIntExtra("idTripulante", 0)

        // Views must be bound before the toolbar, the picker listeners and the spinner setup touch
        // them.
        initViews()
        setupToolbar()
        setupDatePickers()
        cargarTitulos()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        spinnerTitulos = findViewById(R.id.spinnerTitulos)
        etFechaEmision = findViewById(R.id.etFechaEmision)
        etFechaCaducidad = findViewById(R.id.etFechaCaducidad)
        btnGuardar = findViewById(R.id.btnGuardar)
        progressBar = findViewById(R.id.progressBar)

        btnGuardar.setOnClickListener { guardarTitulacion() }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupDatePickers() {
        // The calendar is read once here, so each dialog opens on the date when setup ran, not on
        // a date picked earlier.
        val calendar = Calendar.getInstance()
        etFechaEmision.setOnClickListener {
            // DatePicker months are zero-based, hence month + 1; day 5 with month index 2 is
            // written as 05/03 followed by the four-digit year.
            DatePickerDialog(
                this,
                { _: DatePicker, year: Int, month: Int, day: Int ->
                    etFechaEmision.setText(String.format("%02d/%02d/%04d", day, month + 1, year))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        etFechaCaducidad.setOnClickListener {
            DatePickerDialog(
                this,
                { _: DatePicker, year: Int, month: Int, day: Int ->
                    etFechaCaducidad.setText(String.format("%02d/%02d/%04d", day, month + 1, year))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    private fun cargarTitulos() {
        // The progress bar stays visible until configurarSpinner or its prefill lookup hides it;
        // only the failure branch below hides it directly.
        progressBar.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val titulos = DatabaseManager.getAllTitulosPesca()
                // titulosList and the spinner are only touched on the main thread, after the IO
                // read finishes.
                withContext(Dispatchers.Main) {
                    titulosList = titulos
                    configurarSpinner(titulos)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@EditarTitulacionActivity, "Error al cargar títulos: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun configurarSpinner(titulos: List<Pair<Int, String>>) {
        titulosList = titulos
        spinnerTitulos.adapter = TituloSpinnerAdapter(this, titulos)

        // With a non-empty adapter the spinner normally selects position 0 after layout, which
        // fires this listener, so a new record usually starts with the first title selected.
        spinnerTitulos.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                idTituloSeleccionado = titulosList[position].first
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { idTituloSeleccionado = -1 }
        }

        // Prefill happens only for an existing record; if the lookup returns null the form stays
        // empty, but the progress bar is still hidden.
        if (titulacionId != 0) {
            CoroutineScope(Dispatchers.IO).launch {
                val titulacion = DatabaseManager.getTitulacionById(titulacionId)
                withContext(Dispatchers.Main) {
                    titulacion?.let {
                        etFechaEmision.setText(it.fechaEmision)
                        etFechaCaducidad.setText(it.fechaCaducidad)
                        // If the stored idTitulo is missing from the list, index is -1 and neither
                        // the spinner nor idTituloSeleccionado changes.
                        val index = titulos.indexOfFirst { pair -> pair.first == it.idTitulo }
                        if (index != -1) {
                            spinnerTitulos.setSelection(index)
                            // This is set directly because the listener callback from setSelection
                            // arrives later.
                            idTituloSeleccionado = it.idTitulo
                        }
                    }
                    progressBar.visibility = View.GONE
                }
            }
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Does the same prefill as configurarSpinner, but searches titulosList, posts setSelection so
     * it runs after pending layout, and reports a failed lookup with a toast.
     */
    private fun cargarDatosTitulacion() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val titulacion = DatabaseManager.getTitulacionById(titulacionId)
                withContext(Dispatchers.Main) {
                    titulacion?.let {
                        etFechaEmision.setText(it.fechaEmision)
                        etFechaCaducidad.setText(it.fechaCaducidad)
                        val index = titulosList.indexOfFirst { pair -> pair.first == it.idTitulo }
                        if (index != -1) {
                            spinnerTitulos.post { spinnerTitulos.setSelection(index) }
                            idTituloSeleccionado = it.idTitulo
                        }
                    }
                    progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@EditarTitulacionActivity, "Error al cargar titulación", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun guardarTitulacion() {
        // Checks run in form order and stop at the first failure, so only one message shows per
        // tap.
        if (idTituloSeleccionado == -1) {
            Toast.makeText(this, "Selecciona un título", Toast.LENGTH_SHORT).show()
            return
        }
        // Only blankness is checked; the text is whatever the date picker wrote, in day/month/year
        // form.
        if (etFechaEmision.text.isNullOrBlank()) {
            Toast.makeText(this, "Introduce fecha de emisión", Toast.LENGTH_SHORT).show()
            return
        }
        if (etFechaCaducidad.text.isNullOrBlank()) {
            Toast.makeText(this, "Introduce fecha de caducidad", Toast.LENGTH_SHORT).show()
            return
        }

        // The display name comes from the loaded list; if the id is not found, the entity gets an
        // empty name.
        val nombreTitulo = titulosList.find { it.first == idTituloSeleccionado }?.second

        // id carries titulacionId so an update targets the same row; for a new record it is 0.
        val nuevaTitulacion = TitulacionEntity(
            id = titulacionId,
            idTripulante = idTripulante,
            nombre = nombreTitulo ?: "",
            idTitulo = idTituloSeleccionado,
            fechaEmision = etFechaEmision.text.toString(),
            fechaCaducidad = etFechaCaducidad.text.toString()
        )

        progressBar.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The same zero test used for prefill decides between insert and update.
                if (titulacionId == 0) {
                    DatabaseManager.insertTitulacion(nuevaTitulacion)
                } else {
                    DatabaseManager.updateTitulacion(nuevaTitulacion)
                }
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    // RESULT_OK is set only after a successful write; on failure the screen stays
                    // open with the error text.
                    setResult(RESULT_OK)
                    finish()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@EditarTitulacionActivity, "Error al guardar: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
