/*
 * Checks that the edit screens refuse to save when a required choice or field is missing, and that
 * the list screens close when the session holds no vessel. Each test opens activities with abrir,
 * types with escribir, taps with pulsar, waits with esperar and then compares the last toast.
 * Database rows are read back through DatabaseManager to confirm nothing was written.
 */
package com.ixbera.buquesoffline

import android.app.Activity
import android.widget.EditText
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseHelper
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.alternancias.AlternanciasActivity
import com.ixbera.buquesoffline.ui.alternancias.EditarAlternanciaActivity
import com.ixbera.buquesoffline.ui.certificados.CertificadosActivity
import com.ixbera.buquesoffline.ui.certificados.EditarCertificadoActivity
import com.ixbera.buquesoffline.ui.despachos.DespachosActivity
import com.ixbera.buquesoffline.ui.despachos.EditarDespachoActivity
import com.ixbera.buquesoffline.ui.rol.EditarRolActivity
import com.ixbera.buquesoffline.ui.rol.RolActivity
import com.ixbera.buquesoffline.ui.titulacion.EditarTitulacionActivity
import com.ixbera.buquesoffline.ui.tripulacion.EditarTripulanteActivity
import com.ixbera.buquesoffline.ui.tripulacion.TripulacionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidacionTest : Prueba() {

    /**
     * Deletes every row of the named table through a new writable database, which use closes
     * afterwards. The table name is pasted into the SQL, so only the literal names used below
     * should be passed.
     */
    private fun vaciar(tabla: String) = DatabaseHelper(app).writableDatabase.use { it.execSQL("DELETE FROM $tabla") }

    /** Saving [pantalla] with [campos] filled shows [aviso] and writes nothing. */
    private fun noGuarda(pantalla: Activity, aviso: String, vararg campos: Pair<Int, String>) {
        esperar { true }
        campos.forEach { (id, texto) -> pantalla.escribir(id, texto) }
        pantalla.pulsar(R.id.btnGuardar)
        esperar { toast() == aviso }
        // A screen that is still open shows that the save path did not finish the activity.
        assertFalse(pantalla.isFinishing)
    }

    @Test
    fun sinTituloTipoOArteElegidoNoSeGuarda() {
        // Stores session 1, so the final checks look only at rows for buque 1.
        SesionManager.guardarSesion(1)
        // With no titles in the table, neither crew form can have a title selected, so both are
        // expected to show the same warning.
        vaciar("titulospesca")
        noGuarda(abrir(EditarTripulanteActivity::class.java), "Selecciona un título", R.id.etNombre to "A", R.id.etNif to "B")
        noGuarda(abrir(EditarTitulacionActivity::class.java, "idTripulante" to 1), "Selecciona un título")
        vaciar("certibase")
        noGuarda(abrir(EditarCertificadoActivity::class.java), "Selecciona un tipo de certificado", R.id.etNombre to "C")
        vaciar("artes")
        noGuarda(abrir(EditarAlternanciaActivity::class.java), "Selecciona un arte", R.id.etNumDoc to "D")
        // These checks run only after all four forms have been tried, so together they prove that
        // none of them inserted a row.
        assertTrue(DatabaseManager.getTripulantesByBuque(1).isEmpty())
        assertTrue(DatabaseManager.getCertificadosByBuque(1).isEmpty())
        assertTrue(DatabaseManager.getAlternanciasByBuque(1).isEmpty())
    }

    @Test
    fun elPrimerCampoVacioMarcaSuError() {
        SesionManager.guardarSesion(1)
        val formularios = listOf(
            abrir(EditarTripulanteActivity::class.java) to R.id.etNombre,
            abrir(EditarDespachoActivity::class.java) to R.id.etTitulo,
            abrir(EditarRolActivity::class.java) to R.id.etTitulo,
            abrir(EditarAlternanciaActivity::class.java) to R.id.etNumDoc,
        )
        esperar { true }
        for ((pantalla, campo) in formularios) {
            pantalla.pulsar(R.id.btnGuardar)
            // Each form is expected to mark its first required field, the one paired with it in
            // formularios.
            assertEquals("Campo obligatorio", pantalla.findViewById<EditText>(campo).error)
            assertFalse(pantalla.isFinishing)
        }
        val tripulante = formularios[0].first
        // Once etNombre is filled, the next empty required field, etNif, must carry the error
        // instead.
        tripulante.escribir(R.id.etNombre, "A")
        tripulante.pulsar(R.id.btnGuardar)
        assertEquals("Campo obligatorio", tripulante.findViewById<EditText>(R.id.etNif).error)
    }

    @Test
    fun cadaListaSeCierraSinBuqueEnLaSesion() {
        val listas = mapOf(
            TripulacionActivity::class.java to "Error: No hay sesión activa",
            CertificadosActivity::class.java to "Sesión no válida",
            DespachosActivity::class.java to "Sesión no válida",
            RolActivity::class.java to "Sesión no válida",
            AlternanciasActivity::class.java to "Sesión no válida",
        )
        // No session is saved in this test before each list opens.
        for ((clase, aviso) in listas) {
            val pantalla = abrir(clase)
            // The toast is read only after the screen starts finishing.
            esperar { pantalla.isFinishing }
            assertEquals(aviso, toast())
        }
    }
}
