/*
 * Signs a vessel in. After checking that both fields are filled, it looks up the buque matching
 * the upper-cased usuario and the clave on an IO coroutine. Back on the main thread it either
 * saves that buque's id in the session and replaces itself with the dashboard, or shows an error
 * toast. onCreate initialises SesionManager and DatabaseManager before wiring the button, so both
 * are ready when the lookup runs.
 */
package com.ixbera.buquesoffline.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.dashboard.DashboardActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sign-in screen: the vessel's usuario and clave open its session.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var etUsuario: TextInputEditText
    private lateinit var etClave: TextInputEditText
    private lateinit var btnEntrar: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        SesionManager.init(this)
        DatabaseManager.init(this)

        etUsuario = findViewById(R.id.etUsuario)
        etClave = findViewById(R.id.etClave)
        btnEntrar = findViewById(R.id.btnEntrar)
        btnEntrar.setOnClickListener { iniciarSesion() }
    }

    private fun iniciarSesion() {
        // Fields are checked in order and the first empty one stops the attempt, so with both
        // blank only usuario gets the error.
        if (etUsuario.text.isNullOrBlank()) {
            etUsuario.error = "Campo obligatorio"
            return
        }
        if (etClave.text.isNullOrBlank()) {
            etClave.error = "Campo obligatorio"
            return
        }
        // EditarBuqueActivity stores the usuario in upper case, so it is matched the same way.
        val usuario = etUsuario.text.toString().uppercase()
        val clave = etClave.text.toString()

        // The query runs on the IO dispatcher; only the handling of its result switches to Main,
        // where views, toasts and startActivity may be used.
        CoroutineScope(Dispatchers.IO).launch {
            val buque = DatabaseManager.getBuqueByUsuarioYClave(usuario, clave)
            withContext(Dispatchers.Main) {
                if (buque != null) {
                    SesionManager.guardarSesion(buque.id)
                    startActivity(Intent(this@LoginActivity, DashboardActivity::class.java))
                    // finish takes the login off the back stack, so Back from the dashboard does
                    // not return here.
                    finish()
                } else {
                    Toast.makeText(this@LoginActivity, "Usuario o clave incorrectos", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
