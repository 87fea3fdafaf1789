/*
 * Builds a report on one vessel from the local database as an HTML page, shows it in a WebView
 * and, once the page has loaded, renders it into a single-page PDF in app-private storage.
 * onCreate starts the session and database singletons and finds the views. generarDossier then
 * reads the session's vessel id, queries the vessel and its five record lists, and has generarHTML
 * assemble the markup. Loading that markup fires onPageFinished, which calls
 * generarPDFDesdeWebView. The pdfFile field carries the written file on to compartirPDF and
 * guardarPDF, which return early while it is still null.
 */
package com.ixbera.buquesoffline.ui.pdf

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.data.entity.BuqueEntity
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Activity para gerar e visualizar o dossier en HTML e PDF
 */
class DossierActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    /**
     * Null until generarPDFDesdeWebView has fully written a PDF; after that it points at the
     * newest file in filesDir.
     */
    private var pdfFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before any WebView exists, so that draw() renders the whole page and not only the
        // part on screen.
        WebView.enableSlowWholeDocumentDraw()
        setContentView(R.layout.activity_dossier)

        // Both singletons must be initialised before generarDossier, which reads the vessel id
        // from SesionManager and every list from DatabaseManager.
        SesionManager.init(this)
        DatabaseManager.init(this)

        toolbar = findViewById(R.id.toolbar)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)

        setupToolbar()
        // Runs last because it uses all three views found above.
        generarDossier()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Dossier del Buque"

        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun generarDossier() {
        // Stays visible until onPageFinished hides it; if the session is invalid, the activity
        // finishes with the bar still shown.
        progressBar.visibility = View.VISIBLE

        val buqueId = SesionManager.getBuqueId()
        // -1 means no vessel is in the session, so nothing is queried or loaded.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // May be null; generarHTML then drops the name and data block but still builds every
        // table.
        val buque = DatabaseManager.getBuqueById(buqueId)
        // Only crew whose lista flag is true are listed; three crew flagged true, false and true
        // give two rows.
        val tripulantes = DatabaseManager.getTripulantesByBuque(buqueId).filter { it.lista }
        val certificados = DatabaseManager.getCertificadosByBuque(buqueId)
        val despachos = DatabaseManager.getDespachosByBuque(buqueId)
        val roles = DatabaseManager.getRolesByBuque(buqueId)
        val alternancias = DatabaseManager.getAlternanciasByBuque(buqueId)

        val html = generarHTML(buque, tripulantes, certificados, despachos, roles, alternancias)

        webView.settings.javaScriptEnabled = false
        // The client is set before loading so the finish callback is not missed, and the PDF is
        // captured only after the content has been laid out.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
                generarPDFDesdeWebView()
            }
        }

        // A null base URL means the page cannot resolve relative resources, and the UTF-8 encoding
        // keeps the accented headings intact.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    /**
     * Appends, in a fixed order, the style block, the optional vessel header and five sections.
     * Each section is a header row plus one row per entity, so an empty list gives a table with
     * only its header. Nullable fields print as "-", and boolean flags print as "Si" or "No".
     */
    private fun generarHTML(
        buque: BuqueEntity?,
        tripulantes: List<TripulanteEntity>,
        certificados: List<CertificadoEntity>,
        despachos: List<DespachoEntity>,
        roles: List<RolEntity>,
        alternancias: List<AlternanciaEntity>
    ): String {
        val sb = StringBuilder()

        // trimIndent strips the raw string's common indentation, so the markup starts at column
        // zero.
        sb.append("""
            <html>
            <head>
                <style>
                    body { font-family: sans-serif; padding: 20px; }
                    h1 { color: #0D47A1; font-size: 24px; margin-bottom: 5px; }
                    h2 { color: #0D47A1; font-size: 18px; margin-top: 20px; margin-bottom: 10px; }
                    table { border-collapse: collapse; width: 100%; margin-bottom: 20px; }
                    th { background-color: #0D47A1; color: white; padding: 8px; text-align: left; }
                    td { border: 1px solid #ddd; padding: 8px; }
                    .datos-buque { background-color: #f5f5f5; padding: 10px; border-radius: 5px; margin-bottom: 20px; }
                </style>
            </head>
            <body>
        """.trimIndent())

        if (buque != null) {
            sb.append("""
                <h1>${buque.nombre}</h1>
                <div class="datos-buque">
                    <p><strong>Matrícula:</strong> ${buque.matricula}</p>
                    <p><strong>Armador:</strong> ${buque.armador}</p>
                    <p><strong>RBPCAG:</strong> ${buque.rbpcag} | <strong>CCFPO:</strong> ${buque.ccfpo} | <strong>NIB:</strong> ${buque.nib}</p>
                </div>
            """.trimIndent())
        }

        // Tripulación
        sb.append("<h2>PERSOAL ENROLADO - TITULACIÓNS</h2>")
        sb.append("<table><tr><th>Nome</th><th>NIF</th><th>Embarque</th><th>Cargo</th><th>R.Médico</th></tr>")
        for (t in tripulantes) {
            sb.append("<tr>")
            // Non-nullable fields such as nombre and nif are inserted exactly as stored.
            sb.append("<td>${t.nombre}</td>")
            sb.append("<td>${t.nif}</td>")
            sb.append("<td>${t.fechaEmbarque ?: "-"}</td>")
            sb.append("<td>${t.cargo ?: "-"}</td>")
            sb.append("<td>${t.fechaReconocimiento ?: "-"}</td>")
            sb.append("</tr>")
        }
        sb.append("</table>")

        // Certificados
        sb.append("<h2>CERTIFICADOS</h2>")
        sb.append("<table><tr><th>Certificado</th><th>Expedición</th><th>Caducidade</th></tr>")
        for (c in certificados) {
            sb.append("<tr>")
            sb.append("<td>${c.nombre}</td>")
            sb.append("<td>${c.fechaExpedicion ?: "-"}</td>")
            sb.append("<td>${c.fechaCaducidad ?: "-"}</td>")
            sb.append("</tr>")
        }
        sb.append("</table>")

        // Despachos
        sb.append("<h2>DESPACHOS</h2>")
        sb.append("<table><tr><th>Título</th><th>Fecha</th><th>Caducidade</th><th>Activo</th></tr>")
        for (d in despachos) {
            sb.append("<tr>")
            sb.append("<td>${d.titulo}</td>")
            sb.append("<td>${d.fecha ?: "-"}</td>")
            sb.append("<td>${d.fechaCaducidad ?: "-"}</td>")
            sb.append("<td>${if (d.activo) "Si" else "No"}</td>")
            sb.append("</tr>")
        }
        sb.append("</table>")

        // Rol
        sb.append("<h2>ROL ELECTRÓNICO</h2>")
        sb.append("<table><tr><th>Título</th><th>Data</th><th>Acción</th><th>Cuadro</th><th>Activo</th></tr>")
        for (r in roles) {
            // Known one-letter codes become words; any other code, for example "X", is shown
            // unchanged.
            val accion = when (r.accion) {
                "E" -> "Enrole"
                "D" -> "Desenrole"
                "A" -> "Activación"
                else -> r.accion
            }
            sb.append("<tr>")
            sb.append("<td>${r.titulo}</td>")
            sb.append("<td>${r.fecha ?: "-"}</td>")
            sb.append("<td>$accion</td>")
            sb.append("<td>${r.cuadro ?: "-"}</td>")
            sb.append("<td>${if (r.activo) "Si" else "No"}</td>")
            sb.append("</tr>")
        }
        sb.append("</table>")

        // Alternancia
        sb.append("<h2>ALTERNANCIA ARTES</h2>")
        sb.append("<table><tr><th>N.Doc</th><th>Data</th><th>Caduca</th><th>Arte</th><th>Trip</th><th>Activo</th></tr>")
        for (a in alternancias) {
            sb.append("<tr>")
            sb.append("<td>${a.numDoc}</td>")
            sb.append("<td>${a.fecha ?: "-"}</td>")
            sb.append("<td>${a.fechaCaducidad ?: "-"}</td>")
            sb.append("<td>${a.arte}</td>")
            sb.append("<td>${a.tripulantes}</td>")
            sb.append("<td>${if (a.activo) "Si" else "No"}</td>")
            sb.append("</tr>")
        }
        sb.append("</table>")

        sb.append("</body></html>")
        return sb.toString()
    }

    private fun generarPDFDesdeWebView() {
        try {
            // The bitmap and the single PDF page both take the WebView's width and the height of
            // the whole page (contentHeight is in CSS pixels), at least the view's own height, so
            // rows below the screen are captured too.
            val alto = maxOf(webView.height, (webView.contentHeight * resources.displayMetrics.density).toInt())
            // At 4 bytes per pixel, a 1080 x 5000 capture needs about 21.6 MB. A zero width, as in
            // a view not yet laid out, makes createBitmap throw IllegalArgumentException, which
            // the catch below turns into a toast.
            val bitmap = Bitmap.createBitmap(webView.width, alto, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            webView.draw(canvas)

            val pdfDocument = PdfDocument()
            // The page is sized in PDF points equal to the bitmap's pixels, so the whole report
            // fits on page number 1 without scaling.
            val pageInfo = PdfDocument.PageInfo.Builder(webView.width, alto, 1).create()
            val page = pdfDocument.startPage(pageInfo)

            val paint = Paint()
            paint.color = Color.WHITE
            // The page is filled with white first, so any transparent pixels in the bitmap come
            // out white.
            page.canvas.drawPaint(paint)
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)

            pdfDocument.finishPage(page)

            // A millisecond timestamp gives each generated file a distinct name.
            val fileName = "dossier_${System.currentTimeMillis()}.pdf"
            val file = File(filesDir, fileName)
            // The finally block closes the document even when writing fails, and the exception
            // still reaches the outer catch.
            try {
                FileOutputStream(file).use { pdfDocument.writeTo(it) }
            } finally {
                pdfDocument.close()
            }

            // This is assigned only after the write succeeded, so share and save never see a
            // partial file from this call.
            this.pdfFile = file

            Toast.makeText(this, "PDF generado: $fileName", Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            // Any Exception from capture or writing ends here, and pdfFile keeps whatever value it
            // had before.
            Toast.makeText(this, "Error al generar PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun compartirPDF() {
        val file = pdfFile ?: return
        // The authority must match a FileProvider declared under this name, and the file must lie
        // in a path it is configured to share, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // This grants the receiving app temporary read access to the content URI, which it
            // could not open otherwise.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, "Compartir dossier"))
    }

    private fun guardarPDF() {
        val file = pdfFile ?: return
        // The name has second resolution, so two saves within the same second produce the same
        // name.
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val fileName = "dossier_${sdf.format(Date())}.pdf"
        // This uses the app-specific Downloads directory, so no storage permission is needed.
        val destFile = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
        // With overwrite set, a same-second save replaces the earlier copy instead of throwing
        // FileAlreadyExistsException.
        file.copyTo(destFile, overwrite = true)
        Toast.makeText(this, "Guardado en: ${destFile.absolutePath}", Toast.LENGTH_LONG).show()
    }
}
