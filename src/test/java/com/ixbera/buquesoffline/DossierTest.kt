/*
 * Tests the dossier: the PDF written from the dashboard button, the viewer's handling of a missing
 * file, and the HTML page that DossierActivity loads. The @Before method seeds one of each record
 * for vessel 1, plus a crew member with lista false who must appear nowhere. The PDF text is
 * pulled out with iText, and the HTML is taken from the WebView shadow's last loadDataWithBaseURL
 * call.
 */
package com.ixbera.buquesoffline

import android.webkit.WebView
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.ui.dashboard.DashboardActivity
import com.ixbera.buquesoffline.ui.pdf.DossierActivity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DossierTest : Prueba() {

    @Before
    fun datos() {
        DatabaseManager.insertTripulante(tripulante("ROMERO CASTRO"))
        DatabaseManager.insertTripulante(tripulante("EN TIERRA", lista = false))
        DatabaseManager.insertCertificado(certificado("EXTINTORES", "01/01/2099"))
        DatabaseManager.insertDespacho(despacho("DESPACHO MAREA", activo = true))
        DatabaseManager.insertRol(rol("ROL MAREA", activo = true))
        DatabaseManager.insertAlternancia(alternancia("ALT-7", "Z7"))
        SesionManager.guardarSesion(1)
    }

    @Test
    fun elBotonDelPanelEscribeElDossierYLoAbreEnElVisor() {
        val dashboard = abrir(DashboardActivity::class.java)
        dashboard.pulsar(R.id.btnDossier)
        val visor = siguiente(dashboard)
        assertEquals(VisorPDFActivity::class.java.name, visor.component!!.className)
        val ruta = visor.getStringExtra("pdf_path")!!
        // The file name takes the vessel name with the space turned into an underscore.
        assertTrue(ruta.endsWith("dossier_MAR_EJEMPLO.pdf"))

        // Text from every page is joined, so a check passes whichever page holds the value.
        val texto = PdfDocument(PdfReader(ruta)).use { pdf ->
            (1..pdf.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(pdf.getPage(it)) }
        }
        // "Enrole" comes from the crew list's action "E".
        listOf("MAR EJEMPLO", "ROMERO CASTRO", "EXTINTORES", "DESPACHO MAREA", "ROL MAREA", "ALT-7", "Enrole")
            .forEach { assertTrue("$it en el dossier", texto.contains(it)) }
        // The crew member with lista false must be left out of the dossier.
        assertTrue(!texto.contains("EN TIERRA"))
    }

    @Test
    fun elVisorSeCierraConUnAvisoSiFaltaElArchivo() {
        val visor = abrir(VisorPDFActivity::class.java, "pdf_path" to "/no/existe.pdf")
        assertEquals("No se puede abrir el PDF", toast())
        assertTrue(visor.isFinishing)
    }

    @Test
    fun dossierActivityCreaLaPaginaDelBuqueDeLaSesion() {
        val pantalla = abrir(DossierActivity::class.java)
        // The shadow keeps the data from the last loadDataWithBaseURL call, which is the page the
        // activity built.
        val html = shadowOf(pantalla.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        listOf("<h1>MAR EJEMPLO</h1>", "<td>ROMERO CASTRO</td>", "<td>EXTINTORES</td>", "<td>DESPACHO MAREA</td>", "<td>Enrole</td>", "<td>ALT-7</td>")
            .forEach { assertTrue(it, html.contains(it)) }
        assertTrue(!html.contains("EN TIERRA"))
    }
}
