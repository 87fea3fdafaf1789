/*
 * Shows a summary of the vessel tied to the current session and opens a separate screen for each
 * kind of record. onCreate sets the layout, initialises SesionManager, binds the views and wires
 * the toolbar and buttons. Each onResume reads counts and active records for the session's buqueId
 * on the IO dispatcher, then writes them to the views on the main thread through actualizarUI. The
 * dossier button gathers all of the vessel's records, has GeneradorPDF write them to a file in the
 * cache directory and opens that file in VisorPDFActivity. A buqueId of -1 means there is no
 * session: the dossier path shows a toast, and the dashboard loader logs out. generarHTML and
 * generarPDFDesdeHTML build an HTML report and draw HTML into a single-page PDF through an
 * off-screen WebView.
 */
package com.ixbera.buquesoffline.ui.dashboard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.ixbera.buquesoffline.R
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.data.entity.BuqueEntity
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import com.ixbera.buquesoffline.pdf.GeneradorPDF
import com.ixbera.buquesoffline.ui.alternancias.AlternanciasActivity
import com.ixbera.buquesoffline.ui.buque.EditarBuqueActivity
import com.ixbera.buquesoffline.ui.certificados.CertificadosActivity
import com.ixbera.buquesoffline.ui.despachos.DespachosActivity
import com.ixbera.buquesoffline.ui.login.LoginActivity
import com.ixbera.buquesoffline.ui.pdf.VisorPDFActivity
import com.ixbera.buquesoffline.ui.rol.RolActivity
import com.ixbera.buquesoffline.ui.tripulacion.TripulacionActivity

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardActivity : AppCompatActivity() {
    
    /**
     * View references are lateinit and bound in initViews, so reading any of them before onCreate
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var tvBuqueNombre: TextView
    private lateinit var tvBuqueMatricula: TextView
    private lateinit var tvModo: TextView
    private lateinit var tvTripulacion: TextView
    private lateinit var tvCertificados: TextView
    private lateinit var tvDespacho: TextView
    private lateinit var tvRol: TextView
    private lateinit var tvAlternancias: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btnEditarBuque: Button
    private lateinit var btnTripulacion: Button
    private lateinit var btnCertificados: Button
    private lateinit var btnDespacho: Button
    private lateinit var btnRol: Button
    private lateinit var btnAlternancias: Button
    private lateinit var btnDossier: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first because initViews looks up every id in this inflated view tree.
        setContentView(R.layout.activity_dashboard)
        // Must run before cargarDatosDashboard reads the session.
        SesionManager.init(this)

        // Order matters here: setupToolbar and setupClickListeners use the toolbar and button
        // references that initViews assigns.
        initViews()
        setupToolbar()
        setupClickListeners()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        tvBuqueNombre = findViewById(R.id.tvBuqueNombre)
        tvBuqueMatricula = findViewById(R.id.tvBuqueMatricula)
        tvModo = findViewById(R.id.tvModo)
        tvTripulacion = findViewById(R.id.tvTripulacion)
        tvCertificados = findViewById(R.id.tvCertificados)
        tvDespacho = findViewById(R.id.tvDespacho)
        tvRol = findViewById(R.id.tvRol)
        tvAlternancias = findViewById(R.id.tvAlternancias)
        progressBar = findViewById(R.id.progressBar)
        btnEditarBuque = findViewById(R.id.btnEditarBuque)
        btnTripulacion = findViewById(R.id.btnTripulacion)
        btnCertificados = findViewById(R.id.btnCertificados)
        btnDespacho = findViewById(R.id.btnDespacho)
        btnRol = findViewById(R.id.btnRol)
        btnAlternancias = findViewById(R.id.btnAlternancias)
        btnDossier = findViewById(R.id.btnDossier)
        
        // The mode badge is set once here to a fixed label and colour; the data loads never change
        // it.
        tvModo.text = "OFFLINE"
        tvModo.setBackgroundColor(Color.parseColor("#FF5722"))
        tvModo.setTextColor(Color.WHITE)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupClickListeners() {
        btnEditarBuque.setOnClickListener {
            // Only this button adds an extra (editar = true); the other buttons start their
            // screens with a bare intent.
            val intent = Intent(this, EditarBuqueActivity::class.java)
            intent.putExtra("editar", true)
            startActivity(intent)
        }
        
        btnTripulacion.setOnClickListener {
            startActivity(Intent(this, TripulacionActivity::class.java))
        }
        btnCertificados.setOnClickListener {
            startActivity(Intent(this, CertificadosActivity::class.java))
        }
        btnDespacho.setOnClickListener {
            startActivity(Intent(this, DespachosActivity::class.java))
        }
        btnRol.setOnClickListener {
            startActivity(Intent(this, RolActivity::class.java))
        }
        btnAlternancias.setOnClickListener {
            startActivity(Intent(this, AlternanciasActivity::class.java))
        }
        btnDossier.setOnClickListener {
            generarYVerDossier()
        }
    }

    /**
     * Runs on the main thread from the click listener, so all six database reads and the PDF
     * generation happen synchronously before the viewer opens.
     */
    private fun generarYVerDossier() {
        val buqueId = SesionManager.getBuqueId()
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            return
        }
        
        val buque = DatabaseManager.getBuqueById(buqueId)
        // Only crew members whose lista flag is true go into the dossier; the other record lists
        // are passed unfiltered.
        val tripulantes = DatabaseManager.getTripulantesByBuque(buqueId).filter { it.lista }
        val certificados = DatabaseManager.getCertificadosByBuque(buqueId)
        val despachos = DatabaseManager.getDespachosByBuque(buqueId)
        val roles = DatabaseManager.getRolesByBuque(buqueId)
        val alternancias = DatabaseManager.getAlternanciasByBuque(buqueId)
        
        // Only spaces are replaced, so a vessel named "Mar Azul" gives dossier_Mar_Azul.pdf, and a
        // missing vessel gives dossier_buque.pdf.
        val nombreArchivo = "dossier_${buque?.nombre?.replace(" ", "_") ?: "buque"}.pdf"
        val pdfFile = File(cacheDir, nombreArchivo)
        
        try {
            // The viewer starts only if generation returns normally; any exception thrown by
            // generation or by starting the activity ends in the toast below with the exception
            // message.
            GeneradorPDF.generarDossier(pdfFile, buque, tripulantes, certificados, despachos, roles, alternancias)
            
            val intent = Intent(this, VisorPDFActivity::class.java)
            // The viewer receives the file's absolute path under the "pdf_path" key rather than
            // the File itself.
            intent.putExtra("pdf_path", pdfFile.absolutePath)
            startActivity(intent)
            
        } catch (e: Exception) {
            Toast.makeText(this, "Error al generar PDF: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun cargarDatosDashboard() {
        // The spinner is hidden again on the success and error paths; the no-session path leaves
        // it shown because that path finishes the activity.
        progressBar.visibility = View.VISIBLE
        
        // lifecycleScope cancels this coroutine when the activity is destroyed, and Dispatchers.IO
        // keeps the database reads off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val buqueId = SesionManager.getBuqueId()
                
                if (buqueId != -1) {
                    val buque = DatabaseManager.getBuqueById(buqueId)
                    val numTripulantes = DatabaseManager.getNumTripulantesEnLista(buqueId)
                    val numCertificadosCaducados = DatabaseManager.getNumCertificadosCaducados(buqueId)
                    val despachoActivo = DatabaseManager.getDespachoActivoByBuque(buqueId)
                    val rolActivo = DatabaseManager.getRolActivoByBuque(buqueId)
                    val alternanciaActiva = DatabaseManager.getAlternanciaActivaByBuque(buqueId)
                    
                    // The view updates switch back to the main dispatcher because Android views
                    // may only be changed on the UI thread.
                    withContext(Dispatchers.Main) {
                        actualizarUI(
                            buque = buque,
                            numTripulantes = numTripulantes,
                            numCertificados = numCertificadosCaducados,
                            despachoActivo = despachoActivo,
                            rolActivo = rolActivo,
                            alternanciaActiva = alternanciaActiva
                        )
                        progressBar.visibility = View.GONE
                    }
                } else {
                    // With no vessel in the session the dashboard has nothing to show, so
                    // cerrarSesion clears the session and sends the user to the login screen.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@DashboardActivity, "Sesión no válida", Toast.LENGTH_SHORT).show()
                        cerrarSesion()
                    }
                }
            } catch (e: Exception) {
                // This catch covers an exception thrown by any of the database calls above; it
                // reports the message and leaves the previously shown values in place.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@DashboardActivity, "Error al cargar datos: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The three active-record parameters are typed Any? because they are only tested for null. For
     * example, numTripulantes 4 and numCertificados 2 produce "👥 Tripulación: 4 a bordo" and "🔴 2
     * certificados caducados".
     */
    private fun actualizarUI(
        buque: BuqueEntity?,
        numTripulantes: Int,
        numCertificados: Int,
        despachoActivo: Any?,
        rolActivo: Any?,
        alternanciaActiva: Any?
    ) {
        // With no vessel record, a placeholder name is shown and the registration line is blanked.
        if (buque != null) {
            tvBuqueNombre.text = buque.nombre
            tvBuqueMatricula.text = "Matrícula: ${buque.matricula}"
        } else {
            tvBuqueNombre.text = "Sin buque configurado"
            tvBuqueMatricula.text = ""
        }
        
        tvTripulacion.text = "👥 Tripulación: $numTripulantes a bordo"
        tvCertificados.text = "🔴 $numCertificados certificados caducados"
        tvDespacho.text = if (despachoActivo != null) "✅ Despacho activo" else "❌ Despacho inactivo"
        tvRol.text = if (rolActivo != null) "✅ Rol activo" else "❌ Rol inactivo"
        tvAlternancias.text = if (alternanciaActiva != null) "✅ Alternancia activa" else "❌ Alternancia inactiva"
    }

    /**
     * Loads on first launch and reloads on every return to this screen, so changes made in the
     * child screens show up.
     */
    override fun onResume() {
        super.onResume()
        cargarDatosDashboard()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true from onCreateOptionsMenu makes the inflated menu, which includes the
        // logout item, visible.
        menuInflater.inflate(R.menu.dashboard_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_logout -> {
                // Logging out returns true so that the item is handled here and is not passed to
                // the superclass.
                cerrarSesion()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun cerrarSesion() {
        SesionManager.cerrarSesion()
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back on the login
        // screen cannot return to the dashboard; finish then ends this instance.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Builds a complete HTML page as a single string: a stylesheet, an optional vessel header,
     * then one table per record type with a header row and one row per entity. Nullable dates and
     * fields print "-", and Boolean activo values print "Si" or "No". Field values are inserted
     * into the markup as they are.
     */
    private fun generarHTML(
        buque: BuqueEntity?,
        tripulantes: List<TripulanteEntity>,
        certificados: List<CertificadoEntity>,
        despachos: List<DespachoEntity>,
        roles: List<RolEntity>,
        alternancias: List<AlternanciaEntity>
    ): String {
        val html = StringBuilder()
        html.append("""<html>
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
<body>""")
        
        // The vessel block appears only when a vessel is present; every section table is still
        // written, with just its header row when its list is empty.
        if (buque != null) {
            html.append("""
            <h1>${buque.nombre}</h1>
            <div class="datos-buque">
                <p><strong>Matrícula:</strong> ${buque.matricula}</p>
                <p><strong>Armador:</strong> ${buque.armador}</p>
                <p><strong>RBPCAG:</strong> ${buque.rbpcag} | <strong>CCFPO:</strong> ${buque.ccfpo} | <strong>NIB:</strong> ${buque.nib}</p>
            </div>
        """.trimIndent())
        }
        
        html.append("<h2>PERSOAL ENROLADO - TITULACIÓNS</h2>")
        html.append("<table><tr><th>Nome</th><th>NIF</th><th>Embarque</th><th>Cargo</th><th>R.Médico</th></tr>")
        tripulantes.forEach {
            html.append("<tr>")
            html.append("<td>${it.nombre}</td>")
            html.append("<td>${it.nif}</td>")
            html.append("<td>${it.fechaEmbarque ?: "-"}</td>")
            html.append("<td>${it.cargo ?: "-"}</td>")
            html.append("<td>${it.fechaReconocimiento ?: "-"}</td>")
            html.append("</tr>")
        }
        html.append("</table>")
        
        html.append("<h2>CERTIFICADOS</h2>")
        html.append("<table><tr><th>Certificado</th><th>Expedición</th><th>Caducidade</th></tr>")
        certificados.forEach {
            html.append("<tr>")
            html.append("<td>${it.nombre}</td>")
            html.append("<td>${it.fechaExpedicion ?: "-"}</td>")
            html.append("<td>${it.fechaCaducidad ?: "-"}</td>")
            html.append("</tr>")
        }
        html.append("</table>")
        
        html.append("<h2>DESPACHOS</h2>")
        html.append("<table><tr><th>Título</th><th>Fecha</th><th>Caducidade</th><th>Activo</th></tr>")
        despachos.forEach {
            html.append("<tr>")
            html.append("<td>${it.titulo}</td>")
            html.append("<td>${it.fecha ?: "-"}</td>")
            html.append("<td>${it.fechaCaducidad ?: "-"}</td>")
            html.append("<td>${if (it.activo) "Si" else "No"}</td>")
            html.append("</tr>")
        }
        html.append("</table>")
        
        html.append("<h2>ROL ELECTRÓNICO</h2>")
        html.append("<table><tr><th>Título</th><th>Data</th><th>Acción</th><th>Cuadro</th><th>Activo</th></tr>")
        roles.forEach {
            // Action codes are expanded for display: "E", "D" and "A" become words, and any other
            // code is shown unchanged, so "D" becomes "Desenrole" and "X" stays "X".
            val accion = when(it.accion) {
                "E" -> "Enrole"
                "D" -> "Desenrole"
                "A" -> "Activación"
                else -> it.accion
            }
            html.append("<tr>")
            html.append("<td>${it.titulo}</td>")
            html.append("<td>${it.fecha ?: "-"}</td>")
            html.append("<td>$accion</td>")
            html.append("<td>${it.cuadro ?: "-"}</td>")
            html.append("<td>${if (it.activo) "Si" else "No"}</td>")
            html.append("</tr>")
        }
        html.append("</table>")
        
        html.append("<h2>ALTERNANCIA ARTES</h2>")
        html.append("<table><tr><th>N.Doc</th><th>Data</th><th>Caduca</th><th>Arte</th><th>Trip</th><th>Activo</th></tr>")
        alternancias.forEach {
            html.append("<tr>")
            html.append("<td>${it.numDoc}</td>")
            html.append("<td>${it.fecha ?: "-"}</td>")
            html.append("<td>${it.fechaCaducidad ?: "-"}</td>")
            html.append("<td>${it.arte}</td>")
            html.append("<td>${it.tripulantes}</td>")
            html.append("<td>${if (it.activo) "Si" else "No"}</td>")
            html.append("</tr>")
        }
        html.append("</table>")
        
        html.append("</body></html>")
        
        return html.toString()
    }

    /**
     * Gives the WebView an exact width of 800 px with an unspecified height, lays it out, loads
     * the HTML, waits 500 ms on the calling thread, draws the view into a bitmap and places that
     * bitmap on one PDF page. Returns the written file, or null after printing the stack trace
     * when any step throws.
     */
    private fun generarPDFDesdeHTML(html: String, nombreBuque: String): File? {
        try {
            val webView = WebView(this)
            webView.measure(
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // The layout uses the measured size, and the bitmap and the PDF page below take their
            // dimensions from this layout.
            webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            
            // Pequeña espera para que se cargue
            Thread.sleep(500)
            
            // Bitmap.createBitmap throws IllegalArgumentException when the width or height is
            // zero; the outer catch turns that into a null return.
            val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            webView.draw(canvas)
            
            val pdfDocument = PdfDocument()
            // The page matches the view size, taking pixels as PDF points, and is numbered 1
            // because the document holds only this page.
            val pageInfo = PdfDocument.PageInfo.Builder(webView.width, webView.height, 1).create()
            val page = pdfDocument.startPage(pageInfo)
            
            val paint = Paint()
            paint.color = Color.WHITE
            // The page is filled with white before the bitmap is drawn, so transparent pixels in
            // the bitmap appear white in the PDF.
            page.canvas.drawPaint(paint)
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            pdfDocument.finishPage(page)
            
            // Uses the same naming rule as generarYVerDossier, so a vessel with the same name gets
            // the same cache file name.
            val nombreArchivo = "dossier_${nombreBuque.replace(" ", "_")}.pdf"
            val outputFile = File(cacheDir, nombreArchivo)
            try {
                // use closes the output stream after writeTo, whether the write succeeds or
                // throws.
                FileOutputStream(outputFile).use { pdfDocument.writeTo(it) }
            } finally {
                // The document is closed even when writing fails, to release its native resources.
                pdfDocument.close()
            }
            
            // Reached only after a successful write, because a write failure is rethrown after the
            // finally block and ends in the catch below.
            return outputFile
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
