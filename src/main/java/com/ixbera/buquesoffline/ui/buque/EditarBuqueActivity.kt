/*
 * Shows a form for creating or editing a vessel record, choosing the mode from the boolean
 * "editar" intent extra. In edit mode the vessel id comes from SesionManager, and its row is read
 * from DatabaseManager on the IO dispatcher and copied into the fields on the UI thread. Saving
 * validates the required fields and upper-cases the user name. It then checks on the IO dispatcher
 * that no other vessel holds that name, passes the values to DatabaseManager.insertBuque and
 * finishes with RESULT_OK. The progress bar and the save button's enabled state are switched
 * around the background work and restored on every outcome.
 */
package com.ixbera.buquesoffline.ui.buque

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.BuqueEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditarBuqueActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var etNombre: EditText
    private lateinit var etMatricula: EditText
    private lateinit var etArmador: EditText
    private lateinit var etRbpcag: EditText
    private lateinit var etCcfpo: EditText
    private lateinit var etNib: EditText
    private lateinit var etUsuario: EditText
    private lateinit var etClave: EditText
    private lateinit var btnGuardar: Button
    private lateinit var btnCancelar: Button
    private lateinit var progressBar: ProgressBar

    /**
     * initViews must run before the other steps, because each of them uses the lateinit views, and
     * reading one before it is assigned throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editar_buque)

        initViews()
        setupToolbar()

        // Cargar datos del buque a editar
        val editando = intent.getBooleanExtra("editar", false)
        // guardarBuque reads the same "editar" extra again to choose the id, so both places must
        // use the same key.
        if (editando) {
            supportActionBar?.title = "Editar Buque"
            cargarDatosBuque()
        } else {
            supportActionBar?.title = "Nuevo Buque"
        }

        setupListeners()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        etNombre = findViewById(R.id.etNombre)
        etMatricula = findViewById(R.id.etMatricula)
        etArmador = findViewById(R.id.etArmador)
        etRbpcag = findViewById(R.id.etRbpcag)
        etCcfpo = findViewById(R.id.etCcfpo)
        etNib = findViewById(R.id.etNib)
        etUsuario = findViewById(R.id.etUsuario)
        etClave = findViewById(R.id.etClave)
        btnGuardar = findViewById(R.id.btnGuardar)
        btnCancelar = findViewById(R.id.btnCancelar)
        progressBar = findViewById(R.id.progressBar)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * A session id of -1 is treated as no active session, so the screen closes without querying
     * the database.
     */
    private fun cargarDatosBuque() {
        val buqueId = SesionManager.getBuqueId()

        if (buqueId == -1) {
            Toast.makeText(this, "Error: No hay sesión activa", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The lookup runs off the main thread, and runOnUiThread is needed because the fields may
        // only be changed on the UI thread. If no row matches the id, the screen closes.
        CoroutineScope(Dispatchers.IO).launch {
            // Obtener buque por ID
            val buque = DatabaseManager.getBuqueById(buqueId)

            runOnUiThread {
                if (buque != null) {
                    etNombre.setText(buque.nombre)
                    etMatricula.setText(buque.matricula)
                    etArmador.setText(buque.armador)
                    etRbpcag.setText(buque.rbpcag)
                    // ccfpo is numeric, so it is shown through toString; for example, a stored 0
                    // appears as "0".
                    etCcfpo.setText(buque.ccfpo.toString())
                    etNib.setText(buque.nib)
                    etUsuario.setText(buque.usuario)
                    etClave.setText(buque.clave)
                } else {
                    Toast.makeText(this@EditarBuqueActivity, "No se encontró el buque", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }
    private fun setupListeners() {
        btnGuardar.setOnClickListener {
            if (validarCampos()) {
                guardarBuque()
            }
        }
        btnCancelar.setOnClickListener { finish() }
    }

    /**
     * Checks the required fields in a fixed order and stops at the first blank one, so only that
     * field shows an error. RBPCAG, CCFPO and NIB are optional. isNullOrBlank also rejects input
     * made only of spaces.
     */
    private fun validarCampos(): Boolean {
        if (etNombre.text.isNullOrBlank()) {
            etNombre.error = "Campo obligatorio"
            return false
        }
        if (etMatricula.text.isNullOrBlank()) {
            etMatricula.error = "Campo obligatorio"
            return false
        }
        if (etArmador.text.isNullOrBlank()) {
            etArmador.error = "Campo obligatorio"
            return false
        }
        if (etUsuario.text.isNullOrBlank()) {
            etUsuario.error = "Campo obligatorio"
            return false
        }
        if (etClave.text.isNullOrBlank()) {
            etClave.error = "Campo obligatorio"
            return false
        }
        return true
    }

    private fun guardarBuque() {
        if (!validarCampos()) return

        // The duplicate lookup and the saved value both use the upper-cased name, so typing "abc"
        // is checked and stored as "ABC".
        val nuevoUsuario = etUsuario.text.toString().uppercase()
        // A new vessel has no id yet: 0 matches no stored vessel, and insertBuque then adds a row.
        val buqueId = if (intent.getBooleanExtra("editar", false)) SesionManager.getBuqueId() else 0

        // Disabling the button stops a second tap from starting another save while this one is
        // running.
        progressBar.visibility = View.VISIBLE
        btnGuardar.isEnabled = false

        CoroutineScope(Dispatchers.IO).launch {
            // Any exception from the lookup or the insert is caught below and shown as a toast
            // with its message, and the form stays open.
            try {
                // Verificar que el nuevo usuario no esté siendo usado por otro buque
                val buqueExistente = DatabaseManager.getBuqueByUsuario(nuevoUsuario)

                // Si no existe un buque con ese usuario, o es el actual, se guarda
                if (buqueExistente == null || buqueExistente.id == buqueId) {
                    // Crear objeto con todos los datos
                    val buque = BuqueEntity(
                        id = buqueId,
                        nombre = etNombre.text.toString(),
                        matricula = etMatricula.text.toString(),
                        armador = etArmador.text.toString(),
                        rbpcag = etRbpcag.text?.toString() ?: "",
                        ccfpo = etCcfpo.text.toString().toIntOrNull() ?: 0,
                        nib = etNib.text?.toString() ?: "",
                        usuario = nuevoUsuario,
                        clave = etClave.text.toString()
                    )

                    // The id is passed as null when it is 0 (a new vessel) and as the session id
                    // otherwise. For example, when vessel 5 is edited with its name "ABC"
                    // unchanged, the lookup finds vessel 5 itself and the save goes ahead. If
                    // vessel 7 already holds "ABC", the else branch shows a toast instead. CCFPO
                    // text such as "12a" does not parse and is saved as 0.
                    DatabaseManager.insertBuque(
                        buque.nombre, buque.matricula, buque.armador, buque.rbpcag,
                        buque.ccfpo, buque.nib, buque.usuario, buque.clave, buque.id.takeIf { it != 0 }
                    )

                    // Views, toasts and finish must run on the main dispatcher. RESULT_OK tells
                    // the calling screen that a save took place.
                    withContext(Dispatchers.Main) {
                        progressBar.visibility = View.GONE
                        btnGuardar.isEnabled = true
                        Toast.makeText(this@EditarBuqueActivity, "Buque actualizado correctamente", Toast.LENGTH_SHORT).show()
                        setResult(RESULT_OK)
                        finish()
                    }
                } else {
                    // When the user name clashes, the form stays open so that another name can be
                    // entered.
                    withContext(Dispatchers.Main) {
                        progressBar.visibility = View.GONE
                        btnGuardar.isEnabled = true
                        Toast.makeText(this@EditarBuqueActivity, "Ya existe otro buque con el usuario '$nuevoUsuario'", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    btnGuardar.isEnabled = true
                    Toast.makeText(this@EditarBuqueActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
