/*
 * Tests editing the session's buque in EditarBuqueActivity. editar opens the screen for buque 1
 * and waits until its stored name has loaded. Each test then changes fields, presses save, and
 * checks the toast, whether the screen is finishing, and the stored row. Saving updates buque 1 in
 * place, a usuario already used by another buque is refused, and the first empty required field
 * blocks the save.
 */
package com.ixbera.buquesoffline

import android.widget.EditText
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseHelper
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.buque.EditarBuqueActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class BuqueTest : Prueba() {

    private fun editar(): EditarBuqueActivity {
        SesionManager.guardarSesion(1)
        // The editar extra set to true makes the screen load the existing buque, which the wait
        // for its stored name confirms.
        val pantalla = abrir(EditarBuqueActivity::class.java, "editar" to true)
        esperar { pantalla.findViewById<EditText>(R.id.etNombre).text.toString() == "MAR EJEMPLO" }
        return pantalla
    }

    @Test
    fun guardarActualizaElMismoBuque() {
        DatabaseManager.insertTripulante(tripulante("MARINERO UNO"))
        val pantalla = editar()
        assertEquals("CLAVE_PLACEHOLDER", pantalla.findViewById<EditText>(R.id.etClave).text.toString())
        pantalla.escribir(R.id.etNombre, "NUEVO SOL")
        // Typed in lower case and stored as NUEVO, matching the upper-casing LoginActivity applies
        // when it looks a usuario up.
        pantalla.escribir(R.id.etUsuario, "nuevo")
        pantalla.pulsar(R.id.btnGuardar)
        esperar { pantalla.isFinishing }

        assertEquals("Buque actualizado correctamente", toast())
        val buque = DatabaseManager.getBuqueById(1)!!
        assertEquals("NUEVO SOL", buque.nombre)
        assertEquals("NUEVO", buque.usuario)
        // Counting rows directly shows that the save updated buque 1 rather than inserting a
        // second buque.
        DatabaseHelper(app).readableDatabase.rawQuery("SELECT COUNT(*) FROM buque", null).use {
            it.moveToFirst()
            assertEquals(1, it.getInt(0))
        }
        // The tripulante inserted before the edit still belongs to buque 1 afterwards.
        assertEquals(1, DatabaseManager.getTripulantesByBuque(1).size)
    }

    @Test
    fun unUsuarioDeOtroBuqueSeRechaza() {
        // The other buque's usuario is stored in upper case; typing it in lower case below still
        // collides with it.
        DatabaseManager.insertBuque("OTRO", "1-XX", "ARMADOR", "", 0, "", "OTRO", "clave")
        val pantalla = editar()
        pantalla.escribir(R.id.etUsuario, "otro")
        pantalla.pulsar(R.id.btnGuardar)
        esperar { toast() == "Ya existe otro buque con el usuario 'OTRO'" }
        assertFalse(pantalla.isFinishing)
        assertEquals("MAR EJEMPLO", DatabaseManager.getBuqueById(1)!!.usuario)
    }

    @Test
    fun elPrimerCampoVacioDetieneElGuardado() {
        val pantalla = editar()
        pantalla.escribir(R.id.etArmador, "")
        pantalla.escribir(R.id.etClave, "")
        pantalla.pulsar(R.id.btnGuardar)
        assertEquals("Campo obligatorio", pantalla.findViewById<EditText>(R.id.etArmador).error)
        // Clave is left empty too yet gets no error, showing that validation stops at the first
        // empty field.
        assertNull(pantalla.findViewById<EditText>(R.id.etClave).error)
        assertFalse(pantalla.isFinishing)
        assertEquals("ARMADOR EJEMPLO,NOMBRE", DatabaseManager.getBuqueById(1)!!.armador)
    }
}
