/*
 * Tests the clearance and crew-list screens: what each list shows, deleting from the history, and
 * creating or editing through their forms. Rows come from despacho and rol, both for vessel 1.
 * Deletion goes through borrarPrimeraFila, which clicks a row's delete button and then confirms
 * the dialog. Form tests pick spinner items, type fields, save, wait for the form to finish, and
 * read the result back through DatabaseManager.
 */
package com.ixbera.buquesoffline

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.despachos.DespachosActivity
import com.ixbera.buquesoffline.ui.despachos.EditarDespachoActivity
import com.ixbera.buquesoffline.ui.rol.EditarRolActivity
import com.ixbera.buquesoffline.ui.rol.RolActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DespachosRolTest : Prueba() {

    private fun Activity.texto(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The screens here use the androidx AlertDialog, so the latest dialog is cast to that type
     * before its positive button is clicked.
     */
    private fun borrarPrimeraFila(lista: RecyclerView) {
        lista.fila(0).findViewById<View>(R.id.btnEliminar).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun despachosMuestraElActivoYElHistoricoYBorra() {
        DatabaseManager.insertDespacho(despacho("ANTIGUO", activo = false).copy(fecha = "20/01/2025"))
        // Inserted after ANTIGUO but dated later, and the only active one.
        DatabaseManager.insertDespacho(despacho("VIGENTE", activo = true).copy(fecha = "05/03/2025"))
        SesionManager.guardarSesion(1)
        val pantalla = abrir(DespachosActivity::class.java)
        val lista = pantalla.findViewById<RecyclerView>(R.id.recyclerViewHistorico)
        esperar { lista.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, pantalla.findViewById<View>(R.id.cardDespachoActivo).visibility)
        assertEquals("VIGENTE", pantalla.texto(R.id.tvDespachoTitulo))
        assertEquals("Distrito: VIGO", pantalla.texto(R.id.tvDespachoDistrito))
        // 3 is the crew count that despacho always sets.
        assertEquals("Tripulantes: 3", pantalla.texto(R.id.tvDespachoTripulantes))

        val historico = (0 until 2).map { lista.fila(it).findViewById<TextView>(R.id.tvTitulo).text.toString() }
        // The history lists both, newest date first, against the order of insertion.
        assertEquals(listOf("VIGENTE", "ANTIGUO"), historico)
        // This removes VIGENTE, the first row.
        borrarPrimeraFila(lista)
        esperar { lista.adapter!!.itemCount == 1 }
        // The table holds one row afterwards, so the delete reached the database and not just the
        // adapter.
        assertEquals(1, DatabaseManager.getDespachosByBuque(1).size)
        assertEquals("Despacho eliminado", toast())
    }

    @Test
    fun despachoSeCreaYSeEdita() {
        SesionManager.guardarSesion(1)
        val alta = abrir(EditarDespachoActivity::class.java, "despacho_id" to 0)
        alta.elegir(R.id.spinnerDistrito, DatabaseManager.getAllDistritos().indexOf("VIGO"))
        alta.escribir(R.id.etTitulo, "MAREA 1")
        alta.escribir(R.id.etTripulantes, "5")
        // One click makes the new clearance active, so getDespachoActivoByBuque can find it.
        alta.pulsar(R.id.cbActivo)
        alta.pulsar(R.id.btnGuardar)
        esperar { alta.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(alta).resultCode)
        val creado = DatabaseManager.getDespachoActivoByBuque(1)!!
        assertEquals("MAREA 1", creado.titulo)
        assertEquals("VIGO", creado.distrito)
        assertEquals(5, creado.tripulantes)
        // No date was entered, so the stored date is null.
        assertEquals(null, creado.fecha)

        val edicion = abrir(EditarDespachoActivity::class.java, "despacho_id" to creado.id)
        // Editing waits for both the title and the district, so saving does not store a
        // half-loaded form.
        esperar { edicion.texto(R.id.etTitulo) == "MAREA 1" && edicion.findViewById<Spinner>(R.id.spinnerDistrito).selectedItem == "VIGO" }
        edicion.escribir(R.id.etTitulo, "MAREA 2")
        edicion.pulsar(R.id.btnGuardar)
        esperar { edicion.isFinishing }
        val editado = DatabaseManager.getDespachoById(creado.id)!!
        assertEquals("MAREA 2", editado.titulo)
        assertEquals("VIGO", editado.distrito)
        // Still one row, so editing updated the clearance instead of adding another.
        assertEquals(1, DatabaseManager.getDespachosByBuque(1).size)
    }

    @Test
    fun rolMuestraElActivoLaTripulacionYElHistoricoYBorra() {
        DatabaseManager.insertRol(rol("ROL ACTIVO", activo = true))
        DatabaseManager.insertTripulante(tripulante("ROMERO", patron = true))
        // This crew member has lista false, so it is left out of the crew list on the screen.
        DatabaseManager.insertTripulante(tripulante("EN TIERRA", lista = false))
        SesionManager.guardarSesion(1)
        val pantalla = abrir(RolActivity::class.java)
        val historico = pantalla.findViewById<RecyclerView>(R.id.recyclerViewHistorico)
        val tripulacion = pantalla.findViewById<RecyclerView>(R.id.recyclerViewTripulacion)
        esperar { historico.adapter!!.itemCount == 1 }
        assertEquals("ROL ACTIVO", pantalla.texto(R.id.tvRolTitulo))
        // The stored action "E" is shown as "Enrole".
        assertEquals("Enrole", pantalla.texto(R.id.tvRolAccion))
        assertEquals("Cuadro: CUADRO 1", pantalla.texto(R.id.tvRolCuadro))
        // Only ROMERO, the crew member with lista true, appears.
        assertEquals(1, tripulacion.adapter!!.itemCount)
        assertEquals("ROMERO", tripulacion.fila(0).findViewById<TextView>(android.R.id.text1).text.toString())

        // Deleting the only row, which is also the active crew list, hides its card and shows the
        // no-active-list message.
        borrarPrimeraFila(historico)
        esperar { historico.adapter!!.itemCount == 0 }
        assertEquals(View.GONE, pantalla.findViewById<View>(R.id.cardRolActivo).visibility)
        assertEquals(View.VISIBLE, pantalla.findViewById<View>(R.id.tvNoRolActivo).visibility)
    }

    @Test
    fun rolSeCreaConSusPuertos() {
        SesionManager.guardarSesion(1)
        val alta = abrir(EditarRolActivity::class.java, "rol_id" to 0)
        val puertos = DatabaseManager.getAllPuertos()
        alta.elegir(R.id.spinnerPuertoE, puertos.indexOfFirst { it.second == "VIGO" })
        alta.elegir(R.id.spinnerPuertoS, puertos.indexOfFirst { it.second == "MARIN" })
        // Spinner position 2 is stored as action "D".
        alta.elegir(R.id.spinnerAccion, 2)
        alta.escribir(R.id.etTitulo, "ROL MAREA")
        alta.pulsar(R.id.btnGuardar)
        esperar { alta.isFinishing }
        val rol = DatabaseManager.getRolesByBuque(1).single()
        assertEquals("ROL MAREA", rol.titulo)
        // The test expects these codes for the ports picked by name: 24500 for VIGO and 24200 for
        // MARIN.
        assertEquals(24500, rol.puertoE)
        assertEquals(24200, rol.puertoS)
        assertEquals("D", rol.accion)
    }
}
