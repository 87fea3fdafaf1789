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
            // Only init runs under this try; failures inside the launched coroutine are not caught
            // here.
            DatabaseManager.init(this)

            // The query and seeding run on the IO dispatcher, off the main thread; the dashboard
            // is started without waiting for them.
            CoroutineScope(Dispatchers.IO).launch {
                val tripulantes = DatabaseManager.getAllTripulantes()
                // Seeding only into an empty crew table keeps repeated launches from inserting
                // duplicates.
                if (tripulantes.isEmpty()) {
                    insertarDatosPrueba()
                }
            }

        } catch (e: Exception) {
            // An init failure is only logged; the app still opens the dashboard.
            Log.e("MAIN", "Error al iniciar BD", e)
        }

        // Directament al DashBoard
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        // Removes this screen from the back stack, so Back from the dashboard leaves the app.
        finish()
    }

    /**
     * Called from the IO coroutine: one vessel and two crew members.
     */
    private fun insertarDatosPrueba() {
        DatabaseManager.insertBuque(
            nombre  = "BAJADEMAR",
            matricula = "3-CO-4-1709",
            armador = "ROMERO VIDAL,ANDRES",
            idArmador = "1992CO002589",
            vo       = 53514,
            gt       = "23496",
            sigla    = "BAJADEMAR",
            cfr      = "10072"
        )

        DatabaseManager.insertTripulante(
            TripulanteEntity(
                nombre           = "ROMERO CASTRO ANDRES",
                nif              = "00000000T",
                cargo            = "2º PATRON",
                fechaIniContrato = "01/07/2025",
                fechaFinContrato = "08/10/2026",
                zARL             = false,
                yARL             = true,
                zSBV             = true,
                zEBR             = false
            )
        )

        DatabaseManager.insertTripulante(
            TripulanteEntity(
                nombre           = "ROMERO VIDAL ANDRES",
                nif              = "11111111H",
                cargo            = "PATRON",
                fechaIniContrato = "17/06/2020",
                fechaFinContrato = "18/10/2025",
                zARL             = true,
                yARL             = true,
                zSBV             = true,
                zEBR             = false
            )
        )
    }
}
