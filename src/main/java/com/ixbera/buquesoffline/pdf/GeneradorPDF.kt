/*
 * Writes a vessel dossier PDF with iText: a centred title, an optional vessel block, then five
 * sections in fixed order (crew, certificates, dispatches, electronic roll and gear alternation),
 * each a heading over a full-width table. Rows come from the given lists in their given order,
 * with no sorting or filtering. A null text field prints as a dash, and a boolean prints as Sí or
 * No. All of it happens in one call, which opens the file at the start and closes the document at
 * the end.
 */
package com.ixbera.buquesoffline.pdf

import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue
import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.data.entity.BuqueEntity
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import java.io.File
import java.io.FileNotFoundException

object GeneradorPDF {

    /**
     * The FileNotFoundException comes from PdfWriter when the file cannot be opened for writing,
     * before any content is added. An empty list still yields its heading and a table with only
     * the header row.
     */
    @Throws(FileNotFoundException::class)
    fun generarDossier(
        file: File,
        buque: BuqueEntity?,
        tripulantes: List<TripulanteEntity>,
        certificados: List<CertificadoEntity>,
        despachos: List<DespachoEntity>,
        roles: List<RolEntity>,
        alternancias: List<AlternanciaEntity>
    ) {
        // Writer, PdfDocument and layout Document are chained, so closing doc at the end also
        // closes the other two.
        val writer = PdfWriter(file)
        val pdf = PdfDocument(writer)
        val doc = Document(pdf)

        // Shared by the vessel name and every section heading.
        val titleColor = DeviceRgb(13, 71, 161)

        doc.add(Paragraph("DOSSIER DEL BUQUE")
            .setFontSize(20f)
            .setBold()
            .setTextAlignment(TextAlignment.CENTER)
            .setMarginBottom(20f))

        // With a null buque the whole vessel block, spacer included, is skipped, and the crew
        // heading follows the main title directly.
        buque?.let {
            doc.add(Paragraph(it.nombre)
                .setFontSize(16f)
                .setBold()
                .setFontColor(titleColor))
            doc.add(Paragraph("Matrícula: ${it.matricula}"))
            doc.add(Paragraph("Armador: ${it.armador}"))
            doc.add(Paragraph("RBPCAG: ${it.rbpcag} | CCFPO: ${it.ccfpo} | NIB: ${it.nib}"))
            doc.add(Paragraph(" "))
        }

        doc.add(Paragraph("PERSOAL ENROLADO - TITULACIÓNS").setFontSize(14f).setBold().setFontColor(titleColor).setMarginTop(10f))
        // The weights sum to 100, so each column takes that percentage of a table stretched to the
        // full width. There must be five weights, matching the five header labels and the five
        // cells added per row.
        val tripTable = Table(UnitValue.createPercentArray(floatArrayOf(30f, 15f, 15f, 20f, 20f)))
        tripTable.setWidth(UnitValue.createPercentValue(100f))
        listOf("Nome", "NIF", "Embarque", "Cargo", "R.Médico").forEach {
            tripTable.addHeaderCell(Cell().add(Paragraph(it).setBold()))
        }
        // Cells fill left to right and wrap after five, so each crew member must add exactly five
        // cells. A missing cell would shift every later row.
        tripulantes.forEach { t ->
            tripTable.addCell(t.nombre)
            tripTable.addCell(t.nif)
            tripTable.addCell(t.fechaEmbarque ?: "-")
            tripTable.addCell(t.cargo ?: "-")
            tripTable.addCell(t.fechaReconocimiento ?: "-")
        }
        doc.add(tripTable)

        doc.add(Paragraph("CERTIFICADOS").setFontSize(14f).setBold().setFontColor(titleColor).setMarginTop(10f))
        // Three weights give three columns, matching the three cells added for each certificate.
        val certTable = Table(UnitValue.createPercentArray(floatArrayOf(40f, 30f, 30f)))
        certTable.setWidth(UnitValue.createPercentValue(100f))
        listOf("Certificado", "Expedición", "Caducidade").forEach {
            certTable.addHeaderCell(Cell().add(Paragraph(it).setBold()))
        }
        certificados.forEach { c ->
            certTable.addCell(c.nombre)
            certTable.addCell(c.fechaExpedicion ?: "-")
            certTable.addCell(c.fechaCaducidad ?: "-")
        }
        doc.add(certTable)

        doc.add(Paragraph("DESPACHOS").setFontSize(14f).setBold().setFontColor(titleColor).setMarginTop(10f))
        val despTable = Table(UnitValue.createPercentArray(floatArrayOf(30f, 20f, 20f, 15f, 15f)))
        despTable.setWidth(UnitValue.createPercentValue(100f))
        listOf("Título", "Fecha", "Caducidade", "Trip", "Activo").forEach {
            despTable.addHeaderCell(Cell().add(Paragraph(it).setBold()))
        }
        despachos.forEach { d ->
            despTable.addCell(d.titulo)
            despTable.addCell(d.fecha ?: "-")
            despTable.addCell(d.fechaCaducidad ?: "-")
            // The crew count is printed with toString, so a value of 4 shows as "4".
            despTable.addCell(d.tripulantes.toString())
            despTable.addCell(if (d.activo) "Sí" else "No")
        }
        doc.add(despTable)

        doc.add(Paragraph("ROL ELECTRÓNICO").setFontSize(14f).setBold().setFontColor(titleColor).setMarginTop(10f))
        val rolTable = Table(UnitValue.createPercentArray(floatArrayOf(25f, 15f, 15f, 25f, 20f)))
        rolTable.setWidth(UnitValue.createPercentValue(100f))
        listOf("Título", "Data", "Acción", "Cuadro", "Activo").forEach {
            rolTable.addHeaderCell(Cell().add(Paragraph(it).setBold()))
        }
        roles.forEach { r ->
            val accionTexto = when(r.accion) {
                "E" -> "Enrole"
                "D" -> "Desenrole"
                "A" -> "Activación"
                else -> r.accion
            }
            rolTable.addCell(r.titulo)
            rolTable.addCell(r.fecha ?: "-")
            rolTable.addCell(accionTexto)
            rolTable.addCell(r.cuadro ?: "-")
            rolTable.addCell(if (r.activo) "Sí" else "No")
        }
        doc.add(rolTable)

        doc.add(Paragraph("ALTERNANCIA ARTES").setFontSize(14f).setBold().setFontColor(titleColor).setMarginTop(10f))
        // Six weights summing to 100 give six columns, matching the six cells added for each
        // alternation row.
        val altTable = Table(UnitValue.createPercentArray(floatArrayOf(20f, 15f, 15f, 25f, 10f, 15f)))
        altTable.setWidth(UnitValue.createPercentValue(100f))
        listOf("N.Doc", "Data", "Caduca", "Arte", "Trip", "Activo").forEach {
            altTable.addHeaderCell(Cell().add(Paragraph(it).setBold()))
        }
        alternancias.forEach { a ->
            altTable.addCell(a.numDoc)
            altTable.addCell(a.fecha ?: "-")
            altTable.addCell(a.fechaCaducidad ?: "-")
            altTable.addCell(a.arte)
            altTable.addCell(a.tripulantes.toString())
            altTable.addCell(if (a.activo) "Sí" else "No")
        }
        doc.add(altTable)

        // Closing finishes the PDF structure and releases the file; until then the output is not a
        // complete document.
        doc.close()
    }
}
