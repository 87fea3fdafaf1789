/*
 * Renders the PDF named by the pdf_path extra into the contenedorPaginas layout as one ImageView
 * per page, and shows the file name as the toolbar title. The toolbar is set up before rendering,
 * so the title and Up navigation exist even if rendering fails. Any exception from opening or
 * drawing ends in a toast and finish. All pages are drawn synchronously during onCreate.
 */
package com.ixbera.buquesoffline.ui.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixbera.buquesoffline.R
import java.io.File

/**
 * Shows the PDF at the "pdf_path" extra (an absolute file path), one image per page.
 */
class VisorPDFActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var contenedorPaginas: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visor_pdf)

        toolbar = findViewById(R.id.toolbar)
        contenedorPaginas = findViewById(R.id.contenedorPaginas)

        // A missing extra becomes an empty path, which fails to open and lands in the catch below.
        val file = File(intent.getStringExtra("pdf_path") ?: "")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = file.name
        toolbar.setNavigationOnClickListener { finish() }

        // A missing, unreadable or protected file throws; the viewer then says so and closes.
        try {
            mostrarPaginas(file)
        } catch (e: Exception) {
            Toast.makeText(this, "No se puede abrir el PDF", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Each page is drawn as wide as the screen, keeping its proportions, on a white background.
     */
    private fun mostrarPaginas(file: File) {
        val ancho = resources.displayMetrics.widthPixels
        // use closes the renderer and then the descriptor even when a page throws part way
        // through.
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                for (i in 0 until renderer.pageCount) {
                    // use closes each page before the next openPage, since PdfRenderer allows only
                    // one open page at a time.
                    renderer.openPage(i).use { pagina ->
                        val bitmap = Bitmap.createBitmap(ancho, ancho * pagina.height / pagina.width, Bitmap.Config.ARGB_8888)
                        // A new bitmap starts transparent; filling it white first gives pages that
                        // have no background of their own a white one.
                        bitmap.eraseColor(Color.WHITE)
                        pagina.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        contenedorPaginas.addView(ImageView(this).apply {
                            adjustViewBounds = true
                            setImageBitmap(bitmap)
                        })
                    }
                }
            }
        }
    }
}
