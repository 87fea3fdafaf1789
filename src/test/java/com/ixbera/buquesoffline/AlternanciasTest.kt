/*
 * Drives the alternancias list and edit screens against the real DatabaseManager. The first test
 * inserts one alternancia and checks how its row shows the number, the arte, the state and the
 * dates. The second creates an alternancia by picking the arte at the index where getAllArtes
 * lists code Z8. It then reopens that alternancia by id, saves a new number and checks that the
 * arte is kept.
 */
package com.ixbera.buquesoffline

import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.alternancias.AlternanciasActivity
import com.ixbera.buquesoffline.ui.alternancias.EditarAlternanciaActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class AlternanciasTest : Prueba() {

    @Test
    fun laListaMuestraElNombreDelArte() {
        DatabaseManager.insertAlternancia(alternancia("ALT-1", "Z7"))
        SesionManager.guardarSesion(1)
        val lista = abrir(AlternanciasActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // The row is read only after the adapter reports exactly one item.
        esperar { (lista.adapter?.itemCount ?: 0) == 1 }
        val fila = lista.fila(0)
        assertEquals("ALT-1", fila.findViewById<TextView>(R.id.tvNumero).text.toString())
        assertEquals("PERCEBE (Z7) (26G)", fila.findViewById<TextView>(R.id.tvArte).text.toString())
        assertEquals("ACTIVA", fila.findViewById<TextView>(R.id.tvEstado).text.toString())
        assertEquals("📅 Inicio: 01/01/2025 · ⏳ Fin: 01/01/2099 · 👥 Trip: 4", fila.findViewById<TextView>(R.id.tvFechas).text.toString())
    }

    @Test
    fun seCreaYSeEditaConservandoElArte() {
        SesionManager.guardarSesion(1)
        val artes = DatabaseManager.getAllArtes()
        // The spinner position is the index in getAllArtes, so it is found by the code Z8 instead
        // of being hard-coded.
        val percebe = artes.indexOfFirst { it.first == "Z8" }
        // An alternancia_id of 0 opens the form for a new alternancia; the later query confirms
        // that one was created.
        val alta = abrir(EditarAlternanciaActivity::class.java, "alternancia_id" to 0)
        alta.elegir(R.id.spinnerArtes, percebe)
        alta.escribir(R.id.etNumDoc, "ALT-2")
        alta.escribir(R.id.etTripulantes, "6")
        alta.pulsar(R.id.btnGuardar)
        esperar { alta.isFinishing }
        // single() also asserts that saving created exactly one alternancia for buque 1, the buque
        // held in the session.
        val creada = DatabaseManager.getAlternanciasByBuque(1).single()
        assertEquals("Z8", creada.arte)
        assertEquals(6, creada.tripulantes)

        val edicion = abrir(EditarAlternanciaActivity::class.java, "alternancia_id" to creada.id)
        esperar { edicion.findViewById<TextView>(R.id.etNumDoc).text.toString() == "ALT-2" }
        // Reopening must select the same position, which shows the stored code Z8 maps back to its
        // index in the spinner.
        assertEquals(percebe, edicion.findViewById<Spinner>(R.id.spinnerArtes).selectedItemPosition)
        edicion.escribir(R.id.etNumDoc, "ALT-3")
        edicion.pulsar(R.id.btnGuardar)
        esperar { edicion.isFinishing }
        val editada = DatabaseManager.getAlternanciaById(creada.id)!!
        assertEquals("ALT-3", editada.numDoc)
        assertEquals("Z8", editada.arte)
    }
}
