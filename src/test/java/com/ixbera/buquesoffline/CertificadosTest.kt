/*
 * Tests the certificate list, form and detail screens against rows written straight to the
 * database before each screen opens. Each test builds rows with certificado, which gives vessel 1,
 * type 13 and issue date 01/01/2020, and saves session 1 where the screen needs it. It then opens
 * the activity with abrir and polls with esperar until the background load has reached the views.
 * Form tests drive the spinner, the text fields and the save button, then read the stored row back
 * through DatabaseManager.
 */
package com.ixbera.buquesoffline

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.certificados.CertificadoDetalleActivity
import com.ixbera.buquesoffline.ui.certificados.CertificadosActivity
import com.ixbera.buquesoffline.ui.certificados.EditarCertificadoActivity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CertificadosTest : Prueba() {

    @Test
    fun laListaCuentaTotalYCaducados() {
        DatabaseManager.insertCertificado(certificado("EXTINTORES", "01/01/2020"))
        DatabaseManager.insertCertificado(certificado("BALSAS", "01/01/2099", pdf = "/datos/balsas.pdf"))
        SesionManager.guardarSesion(1)
        val pantalla = abrir(CertificadosActivity::class.java)
        val lista = pantalla.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter fills after the database read, so the views are read only once both rows are
        // there.
        esperar { lista.adapter!!.itemCount == 2 }
        // Only EXTINTORES, which expired on 01/01/2020, is past its date, so two rows give one
        // expired.
        assertEquals("Total: 2  |  Caducados: 1", pantalla.findViewById<TextView>(R.id.tvStats).text.toString())
        // BALSAS was inserted second, yet the test expects it in row 0.
        val balsas = lista.fila(0)
        assertEquals("BALSAS", balsas.findViewById<TextView>(R.id.tvNombre).text.toString())
        // The dates line joins the issue date that certificado always sets and the expiry date
        // with an arrow.
        assertEquals("01/01/2020 → 01/01/2099", balsas.findViewById<TextView>(R.id.tvFechas).text.toString())
        // Only the row with a pdfPath shows the PDF icon; EXTINTORES has none, so its icon is
        // GONE.
        assertEquals(View.VISIBLE, balsas.findViewById<View>(R.id.ivPdf).visibility)
        assertEquals(View.GONE, lista.fila(1).findViewById<View>(R.id.ivPdf).visibility)
    }

    @Test
    fun elEstadoSigueLaCaducidadYLosProblemas() {
        // A expired three days ago, B expires in ten days, C and D are far off, and E has a date
        // that cannot be parsed.
        val casos = listOf("A" to enDias(-3), "B" to enDias(10), "C" to "01/01/2099", "D" to "01/01/2099", "E" to "sin fecha")
        // Every case except D is flagged with problems, so C and D differ only by that flag.
        casos.forEach { (nombre, fecha) -> DatabaseManager.insertCertificado(certificado(nombre, fecha, problemas = nombre != "D")) }
        SesionManager.guardarSesion(1)
        val lista = abrir(CertificadosActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        esperar { lista.adapter!!.itemCount == 5 }
        val estados = (0 until 5).map { i -> lista.fila(i).findViewById<TextView>(R.id.tvEstado).let { if (it.isShown) it.text.toString() else null } }
        // Expired and near states win over the problems flag in A and B, PROBLEMAS shows only on a
        // far date, and E's badge is hidden although E has problems.
        assertEquals(listOf("CADUCADO", "PRÓXIMO", "PROBLEMAS", "VIGENTE", null), estados)
    }

    @Test
    fun altaConTipo() {
        SesionManager.guardarSesion(1)
        // Id 0 opens the form for a new certificate.
        val form = abrir(EditarCertificadoActivity::class.java, "certificado_id" to 0)
        form.elegir(R.id.spinnerCertificados, DatabaseManager.getAllCertiBase().indexOfFirst { it.second == "EXTINTORES" })
        // Picking a type copies its name into the name field, and that name is what gets saved.
        esperar { form.findViewById<EditText>(R.id.etNombre).text.toString() == "EXTINTORES" }
        form.escribir(R.id.etFechaCaducidad, "01/06/2030")
        form.pulsar(R.id.btnGuardar)
        esperar { form.isFinishing }
        val guardado = DatabaseManager.getCertificadosByBuque(1).single()
        // 13 is the seeded id of EXTINTORES, as DatabaseHelperTest checks.
        assertEquals(13, guardado.idcerti)
        assertEquals("EXTINTORES", guardado.nombre)
        assertEquals("01/06/2030", guardado.fechaCaducidad)
        // No issue date was typed, so the test expects null rather than an empty string.
        assertEquals(null, guardado.fechaExpedicion)
    }

    @Test
    fun laEdicionConservaElNombreYElTipoGuardados() {
        val id = DatabaseManager.insertCertificado(certificado("EXTINTORES DEL PUENTE", "01/01/2099")).toInt()
        SesionManager.guardarSesion(1)
        val form = abrir(EditarCertificadoActivity::class.java, "certificado_id" to id)
        val spinner = form.findViewById<Spinner>(R.id.spinnerCertificados)
        esperar {
            // Waiting until the spinner needs no layout lets its selection settle, so a type pick
            // on load has had its chance to overwrite the custom name.
            spinner.selectedItem == "EXTINTORES" && !spinner.isLayoutRequested &&
                form.findViewById<EditText>(R.id.etNombre).text.toString() == "EXTINTORES DEL PUENTE"
        }
        form.pulsar(R.id.btnGuardar)
        esperar { form.isFinishing }
        val guardado = DatabaseManager.getCertificadoById(id)!!
        assertEquals(13, guardado.idcerti)
        assertEquals("EXTINTORES DEL PUENTE", guardado.nombre)
    }

    @Test
    fun unPdfQueNoSePuedeLeerNoSeAdjunta() {
        SesionManager.guardarSesion(1)
        val form = abrir(EditarCertificadoActivity::class.java)
        form.pulsar(R.id.btnSubirPdf)
        // Clicking the upload button starts a file picker for a result; the test answers it
        // itself.
        val selector = shadowOf(form).nextStartedActivityForResult.intent
        // The URI points to a file that does not exist, so reading it has to fail.
        shadowOf(form).receiveResult(selector, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///no/existe.pdf")))
        assertTrue(toast()!!.startsWith("Error"))
        assertEquals(View.GONE, form.findViewById<View>(R.id.tvPdfActual).visibility)
    }

    @Test
    fun elDetalleMuestraSuEstadoYAbreElPdf() {
        val id = DatabaseManager.insertCertificado(certificado("BALSAS", enDias(-2), pdf = "/datos/balsas.pdf")).toInt()
        val detalle = abrir(CertificadoDetalleActivity::class.java, "certificado_id" to id)
        val estado = detalle.findViewById<TextView>(R.id.tvEstado)
        // Expiry two days in the past gives CADUCADO once the load completes.
        esperar { estado.text == "CADUCADO" }
        assertEquals("Caducidad: ${enDias(-2)}", detalle.findViewById<TextView>(R.id.tvFechaCaducidad).text.toString())
        detalle.pulsar(R.id.btnVerPdf)
        // siguiente waits for the intent the PDF button starts.
        val visor = siguiente(detalle)
        assertEquals(VisorPDFActivity::class.java.name, visor.component!!.className)
        assertEquals("/datos/balsas.pdf", visor.getStringExtra("pdf_path"))
    }
}
