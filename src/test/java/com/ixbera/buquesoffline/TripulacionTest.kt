/*
 * Tests the crew list, the crew form and adding or deleting a qualification from the crew detail
 * screen. List tests insert crew for vessel 1 and open the list through lista(), then read badges
 * with a texto that turns hidden views into null. The qualification test hands the intent started
 * by the detail screen to a form it builds itself, then delivers the form's result back to the
 * detail screen so the list reloads.
 */
package com.ixbera.buquesoffline

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.TitulacionEntity
import com.ixbera.buquesoffline.ui.titulacion.EditarTitulacionActivity
import com.ixbera.buquesoffline.ui.tripulacion.EditarTripulanteActivity
import com.ixbera.buquesoffline.ui.tripulacion.TripulacionActivity
import com.ixbera.buquesoffline.ui.tripulacion.TripulanteDetalleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class TripulacionTest : Prueba() {

    /**
     * The wait needs at least one row, so a test must insert a crew member for vessel 1 before
     * calling this.
     */
    private fun lista(): RecyclerView {
        SesionManager.guardarSesion(1)
        val pantalla = abrir(TripulacionActivity::class.java)
        val lista = pantalla.findViewById<RecyclerView>(R.id.recyclerView)
        esperar { (lista.adapter?.itemCount ?: 0) > 0 }
        return lista
    }

    /**
     * isShown also checks parent views, so a badge inside a hidden container reads as null too.
     */
    private fun View.texto(id: Int): String? = findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else null }

    @Test
    fun laListaMuestraAlTripulanteConSusDistintivos() {
        DatabaseManager.insertTripulante(tripulante("ROMERO", reconocimiento = "01/01/2099", patron = true))
        // A crew member of vessel 2 must not appear in vessel 1's list.
        DatabaseManager.insertTripulante(tripulante("OTRO BUQUE").copy(idbuque = 2))
        val lista = lista()
        assertEquals(1, lista.adapter!!.itemCount)
        val fila = lista.fila(0)
        // The crown marks the skipper flag set by patron = true.
        assertEquals("👑 ROMERO", fila.texto(R.id.tvNombre))
        assertEquals("ENROLADO", fila.texto(R.id.tvEnrolado))
        assertEquals("VIGENTE", fila.texto(R.id.tvReconocimiento))
        assertEquals("MARINERO · 12345678Z", fila.texto(R.id.tvCargoNif))
        assertEquals("📅 Emb: 01/01/2024  |  ⚕️ Rev: 01/01/2099", fila.texto(R.id.tvFechas))
    }

    @Test
    fun elDistintivoMedicoSigueLaFechaDeReconocimiento() {
        val casos = linkedMapOf("A" to enDias(-3), "B" to enDias(10), "C" to "pendiente", "D" to null)
        // linkedMapOf keeps A to D in order; D alone has lista false.
        casos.forEach { (nombre, fecha) -> DatabaseManager.insertTripulante(tripulante(nombre, lista = nombre != "D", reconocimiento = fecha)) }
        val lista = lista()
        val estados = (0 until 4).map { lista.fila(it).texto(R.id.tvReconocimiento) }
        // A date three days back is CADUCADO and one ten days ahead PRÓXIMO; an unparseable date
        // and a null date both hide the badge.
        assertEquals(listOf("CADUCADO", "PRÓXIMO", null, null), estados)
        // D, with lista false, shows DESENROLADO.
        assertEquals("DESENROLADO", lista.fila(3).texto(R.id.tvEnrolado))
    }

    @Test
    fun altaConTituloYEdicion() {
        SesionManager.guardarSesion(1)
        val alta = abrir(EditarTripulanteActivity::class.java, "tripulante_id" to 0)
        val titulos = DatabaseManager.getAllTitulosPesca()
        // Position 3 of the spinner is expected to match item 3 of getAllTitulosPesca.
        alta.elegir(R.id.spinnerTitulos, 3)
        alta.escribir(R.id.etNombre, "NUEVO MARINERO")
        alta.escribir(R.id.etNif, "99999999R")
        // One click leaves lista true in the saved row.
        alta.pulsar(R.id.cbLista)
        // A single idle round lets posted main-thread work run before the save click.
        esperar { true }
        alta.pulsar(R.id.btnGuardar)
        esperar { alta.isFinishing }
        val guardado = DatabaseManager.getTripulantesByBuque(1).single()
        assertEquals("NUEVO MARINERO", guardado.nombre)
        assertEquals(titulos[3].first, guardado.idTitulo)
        assertTrue(guardado.lista)

        val edicion = abrir(EditarTripulanteActivity::class.java, "tripulante_id" to guardado.id)
        esperar { edicion.findViewById<TextView>(R.id.etNombre).text.toString() == "NUEVO MARINERO" }
        edicion.escribir(R.id.etCargo, "PATRON")
        edicion.pulsar(R.id.btnGuardar)
        esperar { edicion.isFinishing }
        val editado = DatabaseManager.getTripulanteById(guardado.id)!!
        assertEquals("PATRON", editado.cargo)
        // Editing only the job title keeps the qualification chosen when the row was created.
        assertEquals(titulos[3].first, editado.idTitulo)
    }

    /**
     * This uses the platform AlertDialog, not androidx, and idles once after the click.
     */
    private fun confirmar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        esperar { true }
    }

    @Test
    fun unaTitulacionSeAnadeDesdeElDetalleYSeBorraTrasConfirmar() {
        SesionManager.guardarSesion(1)
        val id = DatabaseManager.insertTripulante(tripulante("ROMERO")).toInt()
        val detalle = abrir(TripulanteDetalleActivity::class.java, "tripulante_id" to id)
        esperar { detalle.findViewById<TextView>(R.id.tvNombre).text == "ROMERO" }
        detalle.pulsar(R.id.btnNuevaTitulacion)
        val intent = siguiente(detalle)
        assertEquals(EditarTitulacionActivity::class.java.name, intent.component!!.className)

        // The form is built from the very intent the detail screen started, with all its extras.
        val form = Robolectric.buildActivity(EditarTitulacionActivity::class.java, intent).setup().get()
        form.elegir(R.id.spinnerTitulos, 0)
        form.escribir(R.id.etFechaEmision, "01/01/2024")
        form.escribir(R.id.etFechaCaducidad, "01/01/2029")
        esperar { true }
        form.pulsar(R.id.btnGuardar)
        esperar { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // Delivering RESULT_OK back to the detail screen is what makes it reload its qualification
        // list.
        shadowOf(detalle).receiveResult(intent, Activity.RESULT_OK, null)

        val lista = detalle.findViewById<RecyclerView>(R.id.recyclerViewTitulaciones)
        esperar { lista.adapter!!.itemCount == 1 }
        val titulacion: TitulacionEntity = DatabaseManager.getTitulacionesByTripulante(id).single()
        assertEquals(DatabaseManager.getAllTitulosPesca()[0].second, lista.fila(0).texto(R.id.tvTitulo))
        assertEquals("01/01/2024 → 01/01/2029", lista.fila(0).texto(R.id.tvFechas))

        lista.fila(0).findViewById<View>(R.id.btnEliminar).performClick()
        confirmar()
        // Two confirmations are given one after the other before the row is expected to disappear.
        confirmar()
        esperar { lista.adapter!!.itemCount == 0 }
        assertEquals(null, DatabaseManager.getTitulacionById(titulacion.id))
    }
}
