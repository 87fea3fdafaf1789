/*
 * Starts the app by initializing the database, seeding it in the background with one vessel and
 * two crew members when it holds no crew rows, and then handing control straight to the dashboard.
 * The seeding runs on an IO coroutine that is not tied to this activity, so the dashboard opens
 * without waiting for it.
 */
package com.ixbera.buquesoffline

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import com.ixbera.buquesoffline.ui.dashboard.DashboardActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inicialitzem la BD i insertem dades de prova si no n'hi ha
        try {
            DatabaseManager.init(this)

            // The scope is created here and is not cancelled with the activity, so the check and
            // the inserts keep running after finish(). An exception thrown inside this coroutine
            // is not caught by the surrounding try.
            CoroutineScope(Dispatchers.IO).launch {
                val tripulantes = DatabaseManager.getAllTripulantes()
                if (tripulantes.isEmpty()) {
                    insertarDatosPrueba()
                }
            }

        } catch (e: Exception) {
            Log.e("MAIN", "Error al iniciar BD", e)
        }

        // Directament al DashBoard
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        // finish() removes this activity from the back stack, so pressing back on the dashboard
        // does not return here.
        finish()
    }

    /**
     * The vessel is inserted first because its returned id, narrowed to Int, is the idbuque value
     * that both crew rows need. One crew row has patron true and the other has patron false.
     */
    private fun insertarDatosPrueba() {
        val idBuque = DatabaseManager.insertBuque(
            nombre  = "BAJADEMAR",
            matricula = "3-CO-4-1709",
            armador = "ROMERO VIDAL,ANDRES",
            rbpcag   = "1992CO002589",
            ccfpo    = 53514,
            nib      = "23496",
            usuario  = "BAJADEMAR",
            clave    = "10072"
        ).toInt()

        DatabaseManager.insertTripulante(
            TripulanteEntity(
                idbuque          = idBuque,
                nombre           = "ROMERO CASTRO ANDRES",
                nif              = "00000000T",
                cargo            = "2º PATRON",
                fechaEmbarque    = "01/07/2025",
                fechaReconocimiento = "08/10/2026",
                patron           = false,
                lista            = true,
                enrole           = true,
                desenrole        = false
            )
        )

        DatabaseManager.insertTripulante(
            TripulanteEntity(
                idbuque          = idBuque,
                nombre           = "ROMERO VIDAL ANDRES",
                nif              = "11111111H",
                cargo            = "PATRON",
                fechaEmbarque    = "17/06/2020",
                fechaReconocimiento = "18/10/2025",
                patron           = true,
                lista            = true,
                enrole           = true,
                desenrole        = false
            )
        )
    }
}
