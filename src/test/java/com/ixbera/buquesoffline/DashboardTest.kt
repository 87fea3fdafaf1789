/*
 * Tests the dashboard summary, its navigation buttons and DashboardViewModel against rows seeded
 * for vessel 1. The summary test inserts crew, certificates, a clearance, a crew list and a
 * rotation, then reads each summary line after the vessel name appears. The button test clicks
 * through every screen button and checks which activity each one starts. The view-model test
 * builds DashboardViewModel directly on a new DatabaseRepository, both with the seeded vessel
 * present and after the vessel table has been emptied.
 */
package com.ixbera.buquesoffline

import android.widget.TextView
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseHelper
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.database.DatabaseRepository
import com.ixbera.buquesoffline.ui.alternancias.AlternanciasActivity
import com.ixbera.buquesoffline.ui.buque.EditarBuqueActivity
import com.ixbera.buquesoffline.ui.certificados.CertificadosActivity
import com.ixbera.buquesoffline.ui.dashboard.DashboardActivity
import com.ixbera.buquesoffline.ui.dashboard.DashboardViewModel
import com.ixbera.buquesoffline.ui.despachos.DespachosActivity
import com.ixbera.buquesoffline.ui.rol.RolActivity
import com.ixbera.buquesoffline.ui.tripulacion.TripulacionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardTest : Prueba() {

    @Test
    fun elResumenMuestraElBuqueYLoQueTieneActivo() {
        DatabaseManager.insertTripulante(tripulante("A BORDO"))
        DatabaseManager.insertTripulante(tripulante("EN TIERRA", lista = false))
        DatabaseManager.insertCertificado(certificado("EXTINTORES", "01/01/2020"))
        DatabaseManager.insertCertificado(certificado("BENGALAS", "01/01/2099"))
        // This expired certificate belongs to vessel 2, so vessel 1 still counts only EXTINTORES
        // as expired.
        DatabaseManager.insertCertificado(certificado("BALSAS", "31/12/2020").copy(idbuque = 2))
        DatabaseManager.insertDespacho(despacho("DESPACHO 1", activo = true))
        DatabaseManager.insertRol(rol("ROL 1", activo = true))
        DatabaseManager.insertAlternancia(alternancia("ALT-1", "Z7"))
        SesionManager.guardarSesion(1)

        val dashboard = abrir(DashboardActivity::class.java)
        fun texto(id: Int) = dashboard.findViewById<TextView>(id).text.toString()
        esperar { texto(R.id.tvBuqueNombre) == "MAR EJEMPLO" }
        assertEquals("Matrícula: 0-XX-0-0000", texto(R.id.tvBuqueMatricula))
        // Of two crew members only the one with lista true counts as aboard.
        assertEquals("👥 Tripulación: 1 a bordo", texto(R.id.tvTripulacion))
        assertEquals("🔴 1 certificados caducados", texto(R.id.tvCertificados))
        assertEquals("✅ Despacho activo", texto(R.id.tvDespacho))
        assertEquals("✅ Rol activo", texto(R.id.tvRol))
        assertEquals("✅ Alternancia activa", texto(R.id.tvAlternancias))
        // Vessel 2's own expired count is 1, which shows BALSAS was stored and is left out of
        // vessel 1's count.
        assertEquals(1, DatabaseManager.getNumCertificadosCaducados(2))
    }

    @Test
    fun cadaBotonAbreSuPantalla() {
        SesionManager.guardarSesion(1)
        val dashboard = abrir(DashboardActivity::class.java)
        val pantallas = mapOf(
            R.id.btnEditarBuque to EditarBuqueActivity::class.java,
            R.id.btnTripulacion to TripulacionActivity::class.java,
            R.id.btnCertificados to CertificadosActivity::class.java,
            R.id.btnDespacho to DespachosActivity::class.java,
            R.id.btnRol to RolActivity::class.java,
            R.id.btnAlternancias to AlternanciasActivity::class.java,
        )
        // siguiente takes each started intent off the queue, so every turn checks the activity
        // that its own click started.
        for ((boton, pantalla) in pantallas) {
            dashboard.pulsar(boton)
            val intent = siguiente(dashboard)
            assertEquals(pantalla.name, intent.component!!.className)
            // The vessel editor is the only screen that gets the editar flag, and it must be true.
            if (pantalla == EditarBuqueActivity::class.java) assertTrue(intent.getBooleanExtra("editar", false))
        }
    }

    @Test
    fun elViewModelDaElNombreYLaTripulacionOSinDatos() {
        DatabaseManager.insertTripulante(tripulante("UNO"))
        DatabaseManager.insertTripulante(tripulante("DOS", lista = false))
        val conBuque = DashboardViewModel(DatabaseRepository())
        esperar { conBuque.buqueNombre.value.isNotEmpty() }
        assertEquals("MAR EJEMPLO", conBuque.buqueNombre.value)
        // Unlike the screen's "1 a bordo", the view model counts both crew members, including the
        // one with lista false.
        assertEquals(2, conBuque.tripulantesActivos.value)

        // Emptying the vessel table makes the next view model find no vessel.
        DatabaseHelper(app).writableDatabase.use { it.execSQL("DELETE FROM buque") }
        val sinBuque = DashboardViewModel(DatabaseRepository())
        esperar { sinBuque.buqueNombre.value.isNotEmpty() }
        // With no vessel the name falls back to "Sin datos", which is still non-empty, so the wait
        // above ends.
        assertEquals("Sin datos", sinBuque.buqueNombre.value)
    }
}
