/*
 * Covers start-up and sign-in across MainActivity, DashboardActivity and LoginActivity, reading
 * each next screen from the intent an activity starts. The first test clears SesionManager's
 * static prefs and launches MainActivity twice. It checks the database is seeded with two
 * tripulantes only once, that the dashboard without a session sends the user back to login, and
 * that logging in as the seeded buque shows its name and crew count. The other tests check that a
 * good login stores buque 1 and finishes the login, that a wrong clave or an empty field leaves
 * the screen as it was, and that the logout menu item ends the session.
 */
package com.ixbera.buquesoffline

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.dashboard.DashboardActivity
import com.ixbera.buquesoffline.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ArranqueTest : Prueba() {

    @Test
    fun elPrimerArranqueSiembraUnaVezYLlevaAlInicioDeSesion() {
        // A new process: no screen has initialised the session yet.
        SesionManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        val main = abrir(MainActivity::class.java)
        val dashboard = siguiente(main)
        assertEquals(DashboardActivity::class.java.name, dashboard.component!!.className)
        // The tripulante count is polled until it reaches two, since seeding is not assumed done
        // when the dashboard intent appears.
        esperar { DatabaseManager.getAllTripulantes().size == 2 }

        val otraVez = abrir(MainActivity::class.java)
        assertEquals(DashboardActivity::class.java.name, siguiente(otraVez).component!!.className)
        // The fixed pause gives any repeated seeding time to run, so an unchanged count afterwards
        // shows the seed was not applied twice.
        Thread.sleep(300)
        assertEquals(2, DatabaseManager.getAllTripulantes().size)

        // The dashboard is built from the intent MainActivity sent. With no saved session it moves
        // on to the login screen and shows a toast.
        val pantalla = Robolectric.buildActivity(DashboardActivity::class.java, dashboard).setup().get()
        val inicio = siguiente(pantalla)
        assertEquals(LoginActivity::class.java.name, inicio.component!!.className)
        assertEquals("Sesión no válida", toast())
        assertFalse(SesionManager.haySesionActiva())

        val login = Robolectric.buildActivity(LoginActivity::class.java, inicio).setup().get()
        // Logs in with the usuario and clave of the seeded buque; the dashboard then shows that
        // buque's name and its two tripulantes.
        login.escribir(R.id.etUsuario, "BAJADEMAR")
        login.escribir(R.id.etClave, "10072")
        login.pulsar(R.id.btnEntrar)
        val entrada = siguiente(login)
        assertEquals(DashboardActivity::class.java.name, entrada.component!!.className)
        val panel = Robolectric.buildActivity(DashboardActivity::class.java, entrada).setup().get()
        esperar { panel.findViewById<TextView>(R.id.tvBuqueNombre).text == "BAJADEMAR" }
        assertEquals("👥 Tripulación: 2 a bordo", panel.findViewById<TextView>(R.id.tvTripulacion).text.toString())
    }

    @Test
    fun iniciarSesionAbreElPanelYGuardaElBuque() {
        val login = abrir(LoginActivity::class.java)
        // A lower-case usuario still matches, because LoginActivity upper-cases it before the
        // lookup.
        login.escribir(R.id.etUsuario, "mar ejemplo")
        login.escribir(R.id.etClave, "CLAVE_PLACEHOLDER")
        login.pulsar(R.id.btnEntrar)
        assertEquals(DashboardActivity::class.java.name, siguiente(login).component!!.className)
        assertTrue(login.isFinishing)
        assertEquals(1, SesionManager.getBuqueId())
    }

    @Test
    fun unaClaveErroneaNoEntraYUnCampoVacioMarcaSuError() {
        val login = abrir(LoginActivity::class.java)
        // With both fields blank only usuario is marked, because the check returns at the first
        // empty field.
        login.pulsar(R.id.btnEntrar)
        assertEquals("Campo obligatorio", login.findViewById<EditText>(R.id.etUsuario).error)
        assertNull(login.findViewById<EditText>(R.id.etClave).error)

        login.escribir(R.id.etUsuario, "MAR EJEMPLO")
        login.escribir(R.id.etClave, "otra")
        login.pulsar(R.id.btnEntrar)
        esperar { toast() == "Usuario o clave incorrectos" }
        // No started activity and no finish show that a rejected login leaves the screen in place.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
        assertFalse(SesionManager.haySesionActiva())
    }

    @Test
    fun cerrarSesionDesdeElMenuVuelveAlInicioDeSesion() {
        SesionManager.guardarSesion(1)
        val dashboard = abrir(DashboardActivity::class.java)
        // performIdentifierAction runs the toolbar menu's logout item as a tap would.
        dashboard.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_logout, 0)
        assertEquals(LoginActivity::class.java.name, siguiente(dashboard).component!!.className)
        assertFalse(SesionManager.haySesionActiva())
        assertTrue(dashboard.isFinishing)
    }
}
