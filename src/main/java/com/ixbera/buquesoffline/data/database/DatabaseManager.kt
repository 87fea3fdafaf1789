/*
 * Keeps one shared SQLite handle and moves rows of the buque, tripulantes, certificados, roles,
 * despachos, alternancias and titulaciones tables to and from the entity classes, plus read-only
 * lookup lists returned as pairs or plain strings. `init` has to run before any other call,
 * because every method goes through the `database` handle it sets. Writes copy entity fields into
 * ContentValues and store booleans as 1 or 0, and reads walk a cursor, rebuild entities and treat
 * only 1 as true. Dates kept as dd/MM/yyyy text are sorted and compared in SQL through
 * `fechaOrdenable`, which rebuilds them as year, month, day. Single-row reads return null when
 * nothing matches, and list reads return an empty list.
 */
package com.ixbera.buquesoffline.data.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.data.entity.BuqueEntity
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.data.entity.TitulacionEntity
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Being a Kotlin object, there is one instance per process, so every screen that calls these
 * methods shares the single handle below. No method here opens a second connection or closes this
 * one.
 */
object DatabaseManager {
    /**
     * Assigned only in `init`. Because it is lateinit, touching any query or write before `init`
     * throws UninitializedPropertyAccessException rather than returning empty results.
     */
    private lateinit var database: SQLiteDatabase

    /**
     * Builds the helper from the given context and keeps the handle it hands back. The read-only
     * methods use this same handle, so they also depend on this call having run first.
     */
    fun init(context: Context) {
        val dbHelper = DatabaseHelper(context)
        database = dbHelper.writableDatabase
    }

    /** A dd/MM/yyyy text column as yyyyMMdd, so that SQL compares and sorts it by date. */
    private fun fechaOrdenable(columna: String) =
        "substr($columna, 7, 4) || substr($columna, 4, 2) || substr($columna, 1, 2)"

    // ==================== BUQUE ====================
    fun insertBuque(nombre: String, matricula: String, armador: String, 
                   rbpcag: String, ccfpo: Int, nib: String, 
                   usuario: String, clave: String, id: Int? = null): Long {
        // Each ContentValues key becomes a column name in the generated INSERT, so these keys must
        // match the buque table's columns exactly as spelled.
        val values = ContentValues().apply {
            // With an id, CONFLICT_REPLACE rewrites that vessel's row instead of adding one.
            id?.let { put("id", it) }
            put("nombre", nombre)
            put("matricula", matricula)
            put("armador", armador)
            put("rbpcag", rbpcag)
            put("ccfpo", ccfpo)
            put("nib", nib)
            put("usuario", usuario)
            put("clave", clave)
        }
        // Returns the row id of the written row, or -1 if SQLite reports an error. With
        // CONFLICT_REPLACE, a row that clashes on a unique or primary key constraint is deleted
        // and this one is inserted in its place instead of the insert failing.
        return database.insertWithOnConflict("buque", null, values, 
            SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Reads the buque table with no filter and no ORDER BY and maps the first row SQLite yields.
     * When more than one vessel is stored, this query does not fix which one that is. The result
     * is null on an empty table.
     */
    fun getBuque(): BuqueEntity? {
        val cursor = database.query("buque", null, null, null, null, null, null)
        var buque: BuqueEntity? = null
        
        // moveToFirst returns false on an empty cursor, which leaves `buque` null.
        if (cursor.moveToFirst()) {
            buque = BuqueEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                matricula = cursor.getString(cursor.getColumnIndexOrThrow("matricula")),
                armador = cursor.getString(cursor.getColumnIndexOrThrow("armador")),
                rbpcag = cursor.getString(cursor.getColumnIndexOrThrow("rbpcag")),
                ccfpo = cursor.getInt(cursor.getColumnIndexOrThrow("ccfpo")),
                nib = cursor.getString(cursor.getColumnIndexOrThrow("nib")),
                usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario")),
                clave = cursor.getString(cursor.getColumnIndexOrThrow("clave"))
            )
        }
        // The cursor is closed by hand once the entity has copied every value it needs from it.
        cursor.close()
        return buque
    }

    // ==================== TRIPULANTES ====================
    fun insertTripulante(tripulante: TripulanteEntity): Long {
        // No id is put, so the new row's id comes from the table definition and the entity's own
        // id field is ignored on insert.
        val values = ContentValues().apply {
            put("idbuque", tripulante.idbuque)
            put("nombre", tripulante.nombre)
            put("nif", tripulante.nif)
            put("cargo", tripulante.cargo)
            put("fechaEmbarque", tripulante.fechaEmbarque)
            put("fechaReconocimiento", tripulante.fechaReconocimiento)
            put("idTitulo", tripulante.idTitulo)
            put("fechaDesenrole", tripulante.fechaDesenrole)
            put("motivoDesenrole", tripulante.motivoDesenrole)
            // Each flag is stored as 1 or 0. `extraerTripulante` reads only 1 back as true, so
            // these four flags round-trip unchanged.
            put("patron", if (tripulante.patron) 1 else 0)
            put("lista", if (tripulante.lista) 1 else 0)
            put("enrole", if (tripulante.enrole) 1 else 0)
            put("desenrole", if (tripulante.desenrole) 1 else 0)
        }
        // Returns the new row id, or -1 when SQLite rejects the row. The caller receives the id
        // that SQLite assigned, not the one inside the entity.
        return database.insert("tripulantes", null, values)
    }

    /**
     * Returns every tripulantes row of every vessel, sorted by nombre, or an empty list when the
     * table is empty.
     */
    fun getAllTripulantes(): List<TripulanteEntity> {
        val tripulantes = mutableListOf<TripulanteEntity>()
        val cursor = database.query("tripulantes", null, null, null, null, null, "nombre ASC")
        
        // A fresh cursor sits before the first row, so each moveToNext visits one row. On an empty
        // result the loop body never runs.
        while (cursor.moveToNext()) {
            tripulantes.add(extraerTripulante(cursor))
        }
        cursor.close()
        return tripulantes
    }

    /**
     * All three tripulantes reads use this mapping, so a new column needs adding here once rather
     * than in each query. The cursor must already sit on a row and contain every column named
     * here, because getColumnIndexOrThrow throws IllegalArgumentException for a missing one. Each
     * flag maps 1 to true and any other stored value, 0 included, to false.
     */
    private fun extraerTripulante(cursor: Cursor): TripulanteEntity =
        TripulanteEntity(
            id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
            idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
            nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
            nif = cursor.getString(cursor.getColumnIndexOrThrow("nif")),
            cargo = cursor.getString(cursor.getColumnIndexOrThrow("cargo")),
            fechaEmbarque = cursor.getString(cursor.getColumnIndexOrThrow("fechaEmbarque")),
            fechaReconocimiento = cursor.getString(cursor.getColumnIndexOrThrow("fechaReconocimiento")),
            idTitulo = cursor.getInt(cursor.getColumnIndexOrThrow("idTitulo")),
            fechaDesenrole = cursor.getString(cursor.getColumnIndexOrThrow("fechaDesenrole")),
            motivoDesenrole = cursor.getString(cursor.getColumnIndexOrThrow("motivoDesenrole")),
            patron = cursor.getInt(cursor.getColumnIndexOrThrow("patron")) == 1,
            lista = cursor.getInt(cursor.getColumnIndexOrThrow("lista")) == 1,
            enrole = cursor.getInt(cursor.getColumnIndexOrThrow("enrole")) == 1,
            desenrole = cursor.getInt(cursor.getColumnIndexOrThrow("desenrole")) == 1
        )

    /**
     * Rewrites every editable column of the row whose id equals tripulante.id. Returns how many
     * rows changed: 1 when that id exists and 0 when it does not, in which case nothing is
     * inserted.
     */
    fun updateTripulante(tripulante: TripulanteEntity): Int {
        // idbuque is not among the written columns, so an update never moves a crew member to
        // another vessel, whatever the entity's idbuque holds.
        val values = ContentValues().apply {
            put("nombre", tripulante.nombre)
            put("nif", tripulante.nif)
            put("cargo", tripulante.cargo)
            put("fechaEmbarque", tripulante.fechaEmbarque)
            put("fechaReconocimiento", tripulante.fechaReconocimiento)
            put("idTitulo", tripulante.idTitulo)
            put("fechaDesenrole", tripulante.fechaDesenrole)
            put("motivoDesenrole", tripulante.motivoDesenrole)
            put("patron", if (tripulante.patron) 1 else 0)
            put("lista", if (tripulante.lista) 1 else 0)
            put("enrole", if (tripulante.enrole) 1 else 0)
            put("desenrole", if (tripulante.desenrole) 1 else 0)
        }
        // The id is passed as a bound "?" argument, as in every selection in this object, so its
        // value is never spliced into the SQL text.
        return database.update("tripulantes", values, "id = ?", arrayOf(tripulante.id.toString()))
    }

    /**
     * Returns the number of rows removed: 1 for an existing id and 0 when no row has it.
     */
    fun deleteTripulante(id: Int): Int {
        return database.delete("tripulantes", "id = ?", arrayOf(id.toString()))
    }

    /**
     * Uses the same mapping as getAllTripulantes, limited to one vessel through idbuque and sorted
     * by nombre. An unknown idbuque yields an empty list.
     */
    fun getTripulantesByBuque(idbuque: Int): List<TripulanteEntity> {
        val tripulantes = mutableListOf<TripulanteEntity>()
        val cursor = database.query("tripulantes", null, "idbuque = ?", arrayOf(idbuque.toString()), null, null, "nombre ASC")
        
        while (cursor.moveToNext()) {
            tripulantes.add(extraerTripulante(cursor))
        }
        cursor.close()
        return tripulantes
    }

    /**
     * Looks up a single crew row by its id.
     */
    fun getTripulanteById(id: Int): TripulanteEntity? {
        val cursor = database.query("tripulantes", null, "id = ?", arrayOf(id.toString()), null, null, null)
        // Maps only the first matching row and yields null when the id is absent. The cursor is
        // closed on the next line in both cases.
        val tripulante = if (cursor.moveToFirst()) extraerTripulante(cursor) else null
        cursor.close()
        return tripulante
    }

    /**
     * Counts the given vessel's crew rows whose lista column is exactly 1. Rows holding 0 or any
     * other value in lista are not counted.
     */
    fun getNumTripulantesEnLista(idbuque: Int): Int {
        val cursor = database.rawQuery(
            "SELECT COUNT(*) FROM tripulantes WHERE idbuque = ? AND lista = 1",
            arrayOf(idbuque.toString())
        )
        // COUNT(*) without GROUP BY always returns exactly one row, so moveToFirst cannot fail
        // here. getInt(0) is 0 when no crew member matches.
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()
        return count
    }

    // ==================== CERTIFICADOS ====================
    fun insertCertificado(certificado: CertificadoEntity): Long {
        // As with crew, the id is left to the table and the entity's id is ignored. problemas is
        // stored as 1 or 0.
        val values = ContentValues().apply {
            put("idbuque", certificado.idbuque)
            put("idcerti", certificado.idcerti)
            put("nombre", certificado.nombre)
            put("fechaExpedicion", certificado.fechaExpedicion)
            put("fechaCaducidad", certificado.fechaCaducidad)
            put("problemas", if (certificado.problemas) 1 else 0)
            put("pdfPath", certificado.pdfPath)
        }
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return database.insert("certificados", null, values)
    }

    /**
     * Returns one vessel's certificates sorted by nombre. The same column mapping is written out
     * inline here, in getAllCertificados and in getCertificadoById, so a new certificados column
     * must be added to all three.
     */
    fun getCertificadosByBuque(idbuque: Int): List<CertificadoEntity> {
        val certificados = mutableListOf<CertificadoEntity>()
        // Sorting here is by nombre, not by expiry; getNumCertificadosCaducados is where the
        // expiry date is compared.
        val cursor = database.query("certificados", null, "idbuque = ?", arrayOf(idbuque.toString()), null, null, "nombre ASC")
        
        while (cursor.moveToNext()) {
            certificados.add(CertificadoEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                idcerti = cursor.getInt(cursor.getColumnIndexOrThrow("idcerti")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                fechaExpedicion = cursor.getString(cursor.getColumnIndexOrThrow("fechaExpedicion")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad")),
                problemas = cursor.getInt(cursor.getColumnIndexOrThrow("problemas")) == 1,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath"))
            ))
        }
        cursor.close()
        return certificados
    }

    /**
     * Uses the same mapping as getCertificadosByBuque across all vessels, sorted by nombre.
     */
    fun getAllCertificados(): List<CertificadoEntity> {
        val certificados = mutableListOf<CertificadoEntity>()
        val cursor = database.query("certificados", null, null, null, null, null, "nombre ASC")
        
        while (cursor.moveToNext()) {
            certificados.add(CertificadoEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                idcerti = cursor.getInt(cursor.getColumnIndexOrThrow("idcerti")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                fechaExpedicion = cursor.getString(cursor.getColumnIndexOrThrow("fechaExpedicion")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad")),
                problemas = cursor.getInt(cursor.getColumnIndexOrThrow("problemas")) == 1,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath"))
            ))
        }
        cursor.close()
        return certificados
    }

    /**
     * Returns the certificate with this id, or null when none exists.
     */
    fun getCertificadoById(id: Int): CertificadoEntity? {
        val cursor = database.query("certificados", null, "id = ?", arrayOf(id.toString()), null, null, null)
        var certificado: CertificadoEntity? = null
        
        if (cursor.moveToFirst()) {
            certificado = CertificadoEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                idcerti = cursor.getInt(cursor.getColumnIndexOrThrow("idcerti")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                fechaExpedicion = cursor.getString(cursor.getColumnIndexOrThrow("fechaExpedicion")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad")),
                problemas = cursor.getInt(cursor.getColumnIndexOrThrow("problemas")) == 1,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath"))
            )
        }
        cursor.close()
        return certificado
    }

    /**
     * Writes back every certificate column except idbuque, so the row stays with its vessel.
     */
    fun updateCertificado(certificado: CertificadoEntity): Int {
        val values = ContentValues().apply {
            put("idcerti", certificado.idcerti)
            put("nombre", certificado.nombre)
            put("fechaExpedicion", certificado.fechaExpedicion)
            put("fechaCaducidad", certificado.fechaCaducidad)
            put("problemas", if (certificado.problemas) 1 else 0)
            put("pdfPath", certificado.pdfPath)
        }
        // Returns 1 when the id matched and 0 otherwise; a missing id adds no row.
        return database.update("certificados", values, "id = ?", arrayOf(certificado.id.toString()))
    }

    /**
     * Returns the number of rows deleted, 0 for an unknown id.
     */
    fun deleteCertificado(id: Int): Int {
        return database.delete("certificados", "id = ?", arrayOf(id.toString()))
    }

    /**
     * Reads the certibase lookup table as (id, nombre) pairs sorted by nombre. `use` closes the
     * cursor when the block ends, whether it returns normally or throws.
     */
    fun getAllCertiBase(): List<Pair<Int, String>> =
        database.query("certibase", null, null, null, null, null, "nombre ASC")
            .use { c ->
                mutableListOf<Pair<Int, String>>().apply {
                    // An empty certibase table gives an empty list, since the loop never runs.
                    while (c.moveToNext()) {
                        add(Pair(
                            c.getInt(c.getColumnIndexOrThrow("id")),
                            c.getString(c.getColumnIndexOrThrow("nombre"))
                        ))
                    }
                }
            }

    /**
     * Counts one vessel's certificates whose expiry date is strictly before today, so a
     * certificate expiring today is not yet counted. Both sides are eight-digit strings, so text
     * order matches calendar order. Within one year, month 01 day 31 becomes "0131" and month 02
     * day 01 becomes "0201", so the first correctly comes first. Raw dd/MM text would put "31/01"
     * after "01/02".
     */
    fun getNumCertificadosCaducados(idbuque: Int): Int {
        // Both sides are compared as yyyyMMdd, so the order is by date.
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            .format(Date())
        // If fechaCaducidad is NULL, substr returns NULL and the comparison is NULL, so that row
        // drops out of the count. A value not in exact two-digit dd/MM/yyyy form is sliced at the
        // wrong character positions.
        val cursor = database.rawQuery(
            "SELECT COUNT(*) FROM certificados WHERE idbuque = ? AND ${fechaOrdenable("fechaCaducidad")} < ?",
            arrayOf(idbuque.toString(), today)
        )
        // The aggregate always returns one row, so this move succeeds, and the count is 0 when
        // nothing matches.
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()
        return count
    }

    // ==================== ROLES ====================
    fun insertRol(rol: RolEntity): Long {
        // Stores a role row: activo goes in as 1 or 0, puertoE and puertoS as integers, and the id
        // is left to the table.
        val values = ContentValues().apply {
            put("idbuque", rol.idbuque)
            put("titulo", rol.titulo)
            put("fecha", rol.fecha)
            put("accion", rol.accion)
            put("cuadro", rol.cuadro)
            put("condiciones", rol.condiciones)
            put("coberturaRadio", rol.coberturaRadio)
            put("activo", if (rol.activo) 1 else 0)
            put("pdfPath", rol.pdfPath)
            put("puertoE", rol.puertoE)
            put("puertoS", rol.puertoS)
        }
        // Returns the new row id, or -1 on failure.
        return database.insert("roles", null, values)
    }

    /**
     * Returns one vessel's roles, newest fecha first, using the reordered date. Ordering on raw
     * dd/MM/yyyy text would rank by day of month first. Rows with the same fecha come back in an
     * order the query does not fix.
     */
    fun getRolesByBuque(idbuque: Int): List<RolEntity> =
        database.query("roles", null, "idbuque = ?", arrayOf(idbuque.toString()), null, null, "${fechaOrdenable("fecha")} DESC")
            .use { c ->
                mutableListOf<RolEntity>().apply {
                    // An empty result leaves the list empty, and the `use` block closes the cursor
                    // either way.
                    while (c.moveToNext()) {
                        add(RolEntity(
                            id = c.getInt(c.getColumnIndexOrThrow("id")),
                            idbuque = c.getInt(c.getColumnIndexOrThrow("idbuque")),
                            titulo = c.getString(c.getColumnIndexOrThrow("titulo")),
                            fecha = c.getString(c.getColumnIndexOrThrow("fecha")),
                            accion = c.getString(c.getColumnIndexOrThrow("accion")),
                            cuadro = c.getString(c.getColumnIndexOrThrow("cuadro")),
                            condiciones = c.getString(c.getColumnIndexOrThrow("condiciones")),
                            coberturaRadio = c.getString(c.getColumnIndexOrThrow("coberturaRadio")),
                            activo = c.getInt(c.getColumnIndexOrThrow("activo")) == 1,
                            pdfPath = c.getString(c.getColumnIndexOrThrow("pdfPath")),
                            puertoE = c.getInt(c.getColumnIndexOrThrow("puertoE")),
                            puertoS = c.getInt(c.getColumnIndexOrThrow("puertoS"))
                        ))
                    }
                }
            }

    /**
     * Returns the roles of all vessels in the same newest-first order as getRolesByBuque.
     */
    fun getAllRoles(): List<RolEntity> =
        database.query("roles", null, null, null, null, null, "${fechaOrdenable("fecha")} DESC")
            .use { c ->
                mutableListOf<RolEntity>().apply {
                    while (c.moveToNext()) {
                        add(RolEntity(
                            id = c.getInt(c.getColumnIndexOrThrow("id")),
                            idbuque = c.getInt(c.getColumnIndexOrThrow("idbuque")),
                            titulo = c.getString(c.getColumnIndexOrThrow("titulo")),
                            fecha = c.getString(c.getColumnIndexOrThrow("fecha")),
                            accion = c.getString(c.getColumnIndexOrThrow("accion")),
                            cuadro = c.getString(c.getColumnIndexOrThrow("cuadro")),
                            condiciones = c.getString(c.getColumnIndexOrThrow("condiciones")),
                            coberturaRadio = c.getString(c.getColumnIndexOrThrow("coberturaRadio")),
                            activo = c.getInt(c.getColumnIndexOrThrow("activo")) == 1,
                            pdfPath = c.getString(c.getColumnIndexOrThrow("pdfPath")),
                            puertoE = c.getInt(c.getColumnIndexOrThrow("puertoE")),
                            puertoS = c.getInt(c.getColumnIndexOrThrow("puertoS"))
                        ))
                    }
                }
            }

    /**
     * Returns the vessel's active role with the latest fecha, or null when none is active. If
     * several rows carry activo = 1, the LIMIT argument "1" keeps only the newest, and the others
     * stay active in the table.
     */
    fun getRolActivoByBuque(idbuque: Int): RolEntity? {
        val cursor = database.query("roles", null, "idbuque = ? AND activo = 1",
            arrayOf(idbuque.toString()), null, null, "${fechaOrdenable("fecha")} DESC", "1")
        var rol: RolEntity? = null
        // With LIMIT 1 there is at most one row, so moveToFirst alone decides between a role and
        // null.
        if (cursor.moveToFirst()) {
            // activo is set to true instead of read from the row, which holds because the WHERE
            // clause admits only rows with activo = 1.
            rol = RolEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                titulo = cursor.getString(cursor.getColumnIndexOrThrow("titulo")),
                fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                accion = cursor.getString(cursor.getColumnIndexOrThrow("accion")),
                cuadro = cursor.getString(cursor.getColumnIndexOrThrow("cuadro")),
                condiciones = cursor.getString(cursor.getColumnIndexOrThrow("condiciones")),
                coberturaRadio = cursor.getString(cursor.getColumnIndexOrThrow("coberturaRadio")),
                activo = true,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath")),
                puertoE = cursor.getInt(cursor.getColumnIndexOrThrow("puertoE")),
                puertoS = cursor.getInt(cursor.getColumnIndexOrThrow("puertoS"))
            )
        }
        cursor.close()
        return rol
    }

    /**
     * Rewrites a role's editable columns, including activo. idbuque is not written, so the role
     * keeps its vessel.
     */
    fun updateRol(rol: RolEntity): Int {
        val values = ContentValues().apply {
            put("titulo", rol.titulo)
            put("fecha", rol.fecha)
            put("accion", rol.accion)
            put("cuadro", rol.cuadro)
            put("condiciones", rol.condiciones)
            put("coberturaRadio", rol.coberturaRadio)
            put("activo", if (rol.activo) 1 else 0)
            put("pdfPath", rol.pdfPath)
            put("puertoE", rol.puertoE)
            put("puertoS", rol.puertoS)
        }
        // Returns 1 when the role id exists and 0 otherwise.
        return database.update("roles", values, "id = ?", arrayOf(rol.id.toString()))
    }

    /**
     * Returns how many role rows were deleted, 0 for an unknown id.
     */
    fun deleteRol(id: Int): Int {
        return database.delete("roles", "id = ?", arrayOf(id.toString()))
    }

    // ==================== DESPACHOS ====================
    fun insertDespacho(despacho: DespachoEntity): Long {
        // Stores a despacho row. tripulantes is written as an integer and activo as 1 or 0, and
        // the id is left to the table.
        val values = ContentValues().apply {
            put("idbuque", despacho.idbuque)
            put("titulo", despacho.titulo)
            put("fecha", despacho.fecha)
            put("fechaCaducidad", despacho.fechaCaducidad)
            put("distrito", despacho.distrito)
            put("tripulantes", despacho.tripulantes)
            put("activo", if (despacho.activo) 1 else 0)
            put("pdfPath", despacho.pdfPath)
        }
        // Returns the new row id, or -1 if the row is rejected.
        return database.insert("despachos", null, values)
    }

    /**
     * Returns one vessel's despachos, newest fecha first, through the reordered date. The list is
     * empty when the vessel has none.
     */
    fun getDespachosByBuque(idbuque: Int): List<DespachoEntity> =
        database.query("despachos", null, "idbuque = ?", arrayOf(idbuque.toString()), null, null, "${fechaOrdenable("fecha")} DESC")
            .use { c ->
                mutableListOf<DespachoEntity>().apply {
                    while (c.moveToNext()) {
                        add(DespachoEntity(
                            id = c.getInt(c.getColumnIndexOrThrow("id")),
                            idbuque = c.getInt(c.getColumnIndexOrThrow("idbuque")),
                            titulo = c.getString(c.getColumnIndexOrThrow("titulo")),
                            fecha = c.getString(c.getColumnIndexOrThrow("fecha")),
                            fechaCaducidad = c.getString(c.getColumnIndexOrThrow("fechaCaducidad")),
                            distrito = c.getString(c.getColumnIndexOrThrow("distrito")),
                            tripulantes = c.getInt(c.getColumnIndexOrThrow("tripulantes")),
                            activo = c.getInt(c.getColumnIndexOrThrow("activo")) == 1,
                            pdfPath = c.getString(c.getColumnIndexOrThrow("pdfPath"))
                        ))
                    }
                }
            }

    /**
     * Returns all vessels' despachos in the same newest-first order.
     */
    fun getAllDespachos(): List<DespachoEntity> =
        database.query("despachos", null, null, null, null, null, "${fechaOrdenable("fecha")} DESC")
            .use { c ->
                mutableListOf<DespachoEntity>().apply {
                    while (c.moveToNext()) {
                        add(DespachoEntity(
                            id = c.getInt(c.getColumnIndexOrThrow("id")),
                            idbuque = c.getInt(c.getColumnIndexOrThrow("idbuque")),
                            titulo = c.getString(c.getColumnIndexOrThrow("titulo")),
                            fecha = c.getString(c.getColumnIndexOrThrow("fecha")),
                            fechaCaducidad = c.getString(c.getColumnIndexOrThrow("fechaCaducidad")),
                            distrito = c.getString(c.getColumnIndexOrThrow("distrito")),
                            tripulantes = c.getInt(c.getColumnIndexOrThrow("tripulantes")),
                            activo = c.getInt(c.getColumnIndexOrThrow("activo")) == 1,
                            pdfPath = c.getString(c.getColumnIndexOrThrow("pdfPath"))
                        ))
                    }
                }
            }

    /**
     * Returns the newest despacho with activo = 1 for the vessel, or null. When more than one is
     * active, the LIMIT "1" argument returns only the one with the latest fecha.
     */
    fun getDespachoActivoByBuque(idbuque: Int): DespachoEntity? {
        val cursor = database.query("despachos", null, "idbuque = ? AND activo = 1",
            arrayOf(idbuque.toString()), null, null, "${fechaOrdenable("fecha")} DESC", "1")
        var despacho: DespachoEntity? = null
        if (cursor.moveToFirst()) {
            // activo is fixed to true because the filter already requires activo = 1.
            despacho = DespachoEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                titulo = cursor.getString(cursor.getColumnIndexOrThrow("titulo")),
                fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad")),
                distrito = cursor.getString(cursor.getColumnIndexOrThrow("distrito")),
                tripulantes = cursor.getInt(cursor.getColumnIndexOrThrow("tripulantes")),
                activo = true,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath"))
            )
        }
        cursor.close()
        return despacho
    }

    /**
     * Writes back everything except idbuque and id. The returned count is 1 for a matching id and
     * 0 otherwise.
     */
    fun updateDespacho(despacho: DespachoEntity): Int {
        val values = ContentValues().apply {
            put("titulo", despacho.titulo)
            put("fecha", despacho.fecha)
            put("fechaCaducidad", despacho.fechaCaducidad)
            put("distrito", despacho.distrito)
            put("tripulantes", despacho.tripulantes)
            put("activo", if (despacho.activo) 1 else 0)
            put("pdfPath", despacho.pdfPath)
        }
        return database.update("despachos", values, "id = ?", arrayOf(despacho.id.toString()))
    }

    /**
     * Unlike getDespachoActivoByBuque, this lookup accepts any row, so activo is read from the
     * column rather than assumed.
     */
    fun getDespachoById(id: Int): DespachoEntity? {
        val cursor = database.query("despachos", null, "id = ?", arrayOf(id.toString()), null, null, null)
        var despacho: DespachoEntity? = null
        if (cursor.moveToFirst()) {
            despacho = DespachoEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                titulo = cursor.getString(cursor.getColumnIndexOrThrow("titulo")),
                fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad")),
                distrito = cursor.getString(cursor.getColumnIndexOrThrow("distrito")),
                tripulantes = cursor.getInt(cursor.getColumnIndexOrThrow("tripulantes")),
                activo = cursor.getInt(cursor.getColumnIndexOrThrow("activo")) == 1,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath"))
            )
        }
        cursor.close()
        return despacho
    }

    /**
     * Returns the number of despachos deleted.
     */
    fun deleteDespacho(id: Int): Int {
        return database.delete("despachos", "id = ?", arrayOf(id.toString()))
    }

    // ==================== ALTERNANCIAS ====================
    fun insertAlternancia(alternancia: AlternanciaEntity): Long {
        // Stores an alternancia row, with activo as 1 or 0 and tripulantes as an integer. The
        // entity's id is not written.
        val values = ContentValues().apply {
            put("idbuque", alternancia.idbuque)
            put("numDoc", alternancia.numDoc)
            put("arte", alternancia.arte)
            put("fecha", alternancia.fecha)
            put("fechaCaducidad", alternancia.fechaCaducidad)
            put("tripulantes", alternancia.tripulantes)
            put("activo", if (alternancia.activo) 1 else 0)
            put("pdfPath", alternancia.pdfPath)
        }
        // Returns the new row id, or -1 on failure.
        return database.insert("alternancias", null, values)
    }

    /**
     * Returns one vessel's alternancias, newest fecha first, by the year-month-day reordering.
     */
    fun getAlternanciasByBuque(idbuque: Int): List<AlternanciaEntity> =
        database.query("alternancias", null, "idbuque = ?", arrayOf(idbuque.toString()), null, null, "${fechaOrdenable("fecha")} DESC")
            .use { c ->
                mutableListOf<AlternanciaEntity>().apply {
                    while (c.moveToNext()) {
                        add(AlternanciaEntity(
                            id = c.getInt(c.getColumnIndexOrThrow("id")),
                            idbuque = c.getInt(c.getColumnIndexOrThrow("idbuque")),
                            numDoc = c.getString(c.getColumnIndexOrThrow("numDoc")),
                            arte = c.getString(c.getColumnIndexOrThrow("arte")),
                            fecha = c.getString(c.getColumnIndexOrThrow("fecha")),
                            fechaCaducidad = c.getString(c.getColumnIndexOrThrow("fechaCaducidad")),
                            tripulantes = c.getInt(c.getColumnIndexOrThrow("tripulantes")),
                            activo = c.getInt(c.getColumnIndexOrThrow("activo")) == 1,
                            pdfPath = c.getString(c.getColumnIndexOrThrow("pdfPath"))
                        ))
                    }
                }
            }

    /**
     * Returns all alternancias across vessels in the same newest-first order.
     */
    fun getAllAlternancias(): List<AlternanciaEntity> =
        database.query("alternancias", null, null, null, null, null, "${fechaOrdenable("fecha")} DESC")
            .use { c ->
                mutableListOf<AlternanciaEntity>().apply {
                    while (c.moveToNext()) {
                        add(AlternanciaEntity(
                            id = c.getInt(c.getColumnIndexOrThrow("id")),
                            idbuque = c.getInt(c.getColumnIndexOrThrow("idbuque")),
                            numDoc = c.getString(c.getColumnIndexOrThrow("numDoc")),
                            arte = c.getString(c.getColumnIndexOrThrow("arte")),
                            fecha = c.getString(c.getColumnIndexOrThrow("fecha")),
                            fechaCaducidad = c.getString(c.getColumnIndexOrThrow("fechaCaducidad")),
                            tripulantes = c.getInt(c.getColumnIndexOrThrow("tripulantes")),
                            activo = c.getInt(c.getColumnIndexOrThrow("activo")) == 1,
                            pdfPath = c.getString(c.getColumnIndexOrThrow("pdfPath"))
                        ))
                    }
                }
            }

    /**
     * Updates every alternancia column except idbuque and id.
     */
    fun updateAlternancia(alternancia: AlternanciaEntity): Int {
        val values = ContentValues().apply {
            put("numDoc", alternancia.numDoc)
            put("arte", alternancia.arte)
            put("fecha", alternancia.fecha)
            put("fechaCaducidad", alternancia.fechaCaducidad)
            put("tripulantes", alternancia.tripulantes)
            put("activo", if (alternancia.activo) 1 else 0)
            put("pdfPath", alternancia.pdfPath)
        }
        // Returns 1 when a row had this id and 0 when none did.
        return database.update("alternancias", values, "id = ?", arrayOf(alternancia.id.toString()))
    }

    /**
     * Returns the number of alternancias removed.
     */
    fun deleteAlternancia(id: Int): Int {
        return database.delete("alternancias", "id = ?", arrayOf(id.toString()))
    }

    /**
     * Returns the active alternancia with the latest fecha, or null when the vessel has none
     * active. LIMIT "1" means at most one row is returned even if several are active.
     */
    fun getAlternanciaActivaByBuque(idbuque: Int): AlternanciaEntity? {
        val cursor = database.query("alternancias", null, "idbuque = ? AND activo = 1",
            arrayOf(idbuque.toString()), null, null, "${fechaOrdenable("fecha")} DESC", "1")
        var alt: AlternanciaEntity? = null
        if (cursor.moveToFirst()) {
            // activo is set to true because only rows with activo = 1 pass the filter.
            alt = AlternanciaEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                numDoc = cursor.getString(cursor.getColumnIndexOrThrow("numDoc")),
                arte = cursor.getString(cursor.getColumnIndexOrThrow("arte")),
                fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad")),
                tripulantes = cursor.getInt(cursor.getColumnIndexOrThrow("tripulantes")),
                activo = true,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath"))
            )
        }
        cursor.close()
        return alt
    }

    // ==================== TITULACIONES ====================
    fun insertTitulacion(titulacion: TitulacionEntity): Long {
        // Stores a titulacion tied to a crew row through idTripulante, written as given. The
        // entity's id is left to the table.
        val values = ContentValues().apply {
            put("idTripulante", titulacion.idTripulante)
            put("nombre", titulacion.nombre)
            put("idTitulo", titulacion.idTitulo)
            put("fechaEmision", titulacion.fechaEmision)
            put("fechaCaducidad", titulacion.fechaCaducidad)
        }
        // Returns the new row id, or -1 if the insert fails.
        return database.insert("titulaciones", null, values)
    }

    /**
     * Returns one crew member's titulaciones, earliest fechaCaducidad first, so the soonest to
     * expire heads the list. A NULL expiry makes the sort key NULL, and SQLite places NULLs first
     * in ascending order.
     */
    fun getTitulacionesByTripulante(idTripulante: Int): List<TitulacionEntity> =
        database.query("titulaciones", null, "idTripulante = ?",
            arrayOf(idTripulante.toString()), null, null, "${fechaOrdenable("fechaCaducidad")} ASC")
            .use { c ->
                mutableListOf<TitulacionEntity>().apply {
                    while (c.moveToNext()) {
                        add(TitulacionEntity(
                            id = c.getInt(c.getColumnIndexOrThrow("id")),
                            idTripulante = c.getInt(c.getColumnIndexOrThrow("idTripulante")),
                            idTitulo = c.getInt(c.getColumnIndexOrThrow("idTitulo")),
                            nombre = c.getString(c.getColumnIndexOrThrow("nombre")),
                            fechaEmision = c.getString(c.getColumnIndexOrThrow("fechaEmision")),
                            fechaCaducidad = c.getString(c.getColumnIndexOrThrow("fechaCaducidad"))
                        ))
                    }
                }
            }

    /**
     * Returns the number of titulaciones deleted, 0 for an unknown id.
     */
    fun deleteTitulacion(id: Int): Int {
        return database.delete("titulaciones", "id = ?", arrayOf(id.toString()))
    }

    /**
     * Returns the titulacion with this id, or null when none matches.
     */
    fun getTitulacionById(id: Int): TitulacionEntity? {
        val cursor = database.query("titulaciones", null, "id = ?", arrayOf(id.toString()), null, null, null)
        var titulacion: TitulacionEntity? = null
        if (cursor.moveToFirst()) {
            titulacion = TitulacionEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idTripulante = cursor.getInt(cursor.getColumnIndexOrThrow("idTripulante")),
                idTitulo = cursor.getInt(cursor.getColumnIndexOrThrow("idTitulo")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                fechaEmision = cursor.getString(cursor.getColumnIndexOrThrow("fechaEmision")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad"))
            )
        }
        cursor.close()
        return titulacion
    }

    /**
     * idTripulante is not written, so an update keeps the qualification with its crew member.
     */
    fun updateTitulacion(titulacion: TitulacionEntity): Int {
        val values = ContentValues().apply {
            put("idTitulo", titulacion.idTitulo)
            put("nombre", titulacion.nombre)
            put("fechaEmision", titulacion.fechaEmision)
            put("fechaCaducidad", titulacion.fechaCaducidad)
        }
        // Returns 1 for a matching id and 0 otherwise.
        return database.update("titulaciones", values, "id = ?", arrayOf(titulacion.id.toString()))
    }

    // ==================== LOOKUP QUERIES ====================
    fun getAllTitulosPesca(): List<Pair<Int, String>> =
        database.query("titulospesca", null, null, null, null, null, "nombre ASC")
            .use { c ->
                mutableListOf<Pair<Int, String>>().apply {
                    // Builds (id, nombre) pairs from the titulospesca table, sorted by nombre. The
                    // list is empty if the table has no rows.
                    while (c.moveToNext()) {
                        add(Pair(
                            c.getInt(c.getColumnIndexOrThrow("id")),
                            c.getString(c.getColumnIndexOrThrow("nombre"))
                        ))
                    }
                }
            }

    /**
     * Returns the buque row whose usuario and clave both equal the given strings, or null when no
     * row matches. If several match, the first row SQLite yields is used. Both strings are bound
     * as arguments, so quotes inside them are never read as SQL.
     */
    fun getBuqueByUsuarioYClave(usuario: String, clave: String): BuqueEntity? {
        val cursor = database.query(
            "buque", null, "usuario = ? AND clave = ?",
            arrayOf(usuario, clave), null, null, null
        )
        var buque: BuqueEntity? = null
        // The mapping matches getBuque and getBuqueById column for column.
        if (cursor.moveToFirst()) {
            buque = BuqueEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                matricula = cursor.getString(cursor.getColumnIndexOrThrow("matricula")),
                armador = cursor.getString(cursor.getColumnIndexOrThrow("armador")),
                rbpcag = cursor.getString(cursor.getColumnIndexOrThrow("rbpcag")),
                ccfpo = cursor.getInt(cursor.getColumnIndexOrThrow("ccfpo")),
                nib = cursor.getString(cursor.getColumnIndexOrThrow("nib")),
                usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario")),
                clave = cursor.getString(cursor.getColumnIndexOrThrow("clave"))
            )
        }
        cursor.close()
        return buque
    }

    /**
     * Returns the buque row with this id, or null. This differs from getBuque, which takes
     * whichever row comes first.
     */
    fun getBuqueById(id: Int): BuqueEntity? {
        val cursor = database.query("buque", null, "id = ?", arrayOf(id.toString()), null, null, null)
        var buque: BuqueEntity? = null
        if (cursor.moveToFirst()) {
            buque = BuqueEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                matricula = cursor.getString(cursor.getColumnIndexOrThrow("matricula")),
                armador = cursor.getString(cursor.getColumnIndexOrThrow("armador")),
                rbpcag = cursor.getString(cursor.getColumnIndexOrThrow("rbpcag")),
                ccfpo = cursor.getInt(cursor.getColumnIndexOrThrow("ccfpo")),
                nib = cursor.getString(cursor.getColumnIndexOrThrow("nib")),
                usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario")),
                clave = cursor.getString(cursor.getColumnIndexOrThrow("clave"))
            )
        }
        cursor.close()
        return buque
    }

    /**
     * Matches on usuario alone, ignoring clave. It returns the first match or null.
     */
    fun getBuqueByUsuario(usuario: String): BuqueEntity? {
        val cursor = database.query("buque", null, "usuario = ?", arrayOf(usuario), null, null, null)
        var buque: BuqueEntity? = null
        if (cursor.moveToFirst()) {
            buque = BuqueEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                matricula = cursor.getString(cursor.getColumnIndexOrThrow("matricula")),
                armador = cursor.getString(cursor.getColumnIndexOrThrow("armador")),
                rbpcag = cursor.getString(cursor.getColumnIndexOrThrow("rbpcag")),
                ccfpo = cursor.getInt(cursor.getColumnIndexOrThrow("ccfpo")),
                nib = cursor.getString(cursor.getColumnIndexOrThrow("nib")),
                usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario")),
                clave = cursor.getString(cursor.getColumnIndexOrThrow("clave"))
            )
        }
        cursor.close()
        return buque
    }

    /**
     * Returns only the nombre of each distritos row, sorted, with no key attached.
     */
    fun getAllDistritos(): List<String> =
        database.query("distritos", null, null, null, null, null, "nombre ASC")
            .use { c ->
                mutableListOf<String>().apply {
                    // Each row contributes one string; a NULL nombre would enter the list as null.
                    while (c.moveToNext()) {
                        add(c.getString(c.getColumnIndexOrThrow("nombre")))
                    }
                }
            }

    /**
     * Unlike getRolActivoByBuque, this lookup can return an inactive role, so activo is read from
     * the stored flag.
     */
    fun getRolById(id: Int): RolEntity? {
        val cursor = database.query("roles", null, "id = ?", arrayOf(id.toString()), null, null, null)
        var rol: RolEntity? = null
        if (cursor.moveToFirst()) {
            rol = RolEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                titulo = cursor.getString(cursor.getColumnIndexOrThrow("titulo")),
                fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                accion = cursor.getString(cursor.getColumnIndexOrThrow("accion")),
                cuadro = cursor.getString(cursor.getColumnIndexOrThrow("cuadro")),
                condiciones = cursor.getString(cursor.getColumnIndexOrThrow("condiciones")),
                coberturaRadio = cursor.getString(cursor.getColumnIndexOrThrow("coberturaRadio")),
                activo = cursor.getInt(cursor.getColumnIndexOrThrow("activo")) == 1,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath")),
                puertoE = cursor.getInt(cursor.getColumnIndexOrThrow("puertoE")),
                puertoS = cursor.getInt(cursor.getColumnIndexOrThrow("puertoS"))
            )
        }
        cursor.close()
        return rol
    }

    /**
     * Pairs each port's nombre with the value from its codigo column, not from an id column, and
     * sorts by nombre.
     */
    fun getAllPuertos(): List<Pair<Int, String>> =
        database.query("puertos", null, null, null, null, null, "nombre ASC")
            .use { c ->
                mutableListOf<Pair<Int, String>>().apply {
                    // An empty puertos table yields an empty list.
                    while (c.moveToNext()) {
                        add(Pair(
                            c.getInt(c.getColumnIndexOrThrow("codigo")),
                            c.getString(c.getColumnIndexOrThrow("nombre"))
                        ))
                    }
                }
            }

    /**
     * Returns the alternancia with this id whatever its activo flag, reading activo from the row.
     * The result is null when the id is absent.
     */
    fun getAlternanciaById(id: Int): AlternanciaEntity? {
        val cursor = database.query("alternancias", null, "id = ?", arrayOf(id.toString()), null, null, null)
        var alt: AlternanciaEntity? = null
        if (cursor.moveToFirst()) {
            alt = AlternanciaEntity(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                idbuque = cursor.getInt(cursor.getColumnIndexOrThrow("idbuque")),
                numDoc = cursor.getString(cursor.getColumnIndexOrThrow("numDoc")),
                arte = cursor.getString(cursor.getColumnIndexOrThrow("arte")),
                fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fechaCaducidad")),
                tripulantes = cursor.getInt(cursor.getColumnIndexOrThrow("tripulantes")),
                activo = cursor.getInt(cursor.getColumnIndexOrThrow("activo")) == 1,
                pdfPath = cursor.getString(cursor.getColumnIndexOrThrow("pdfPath"))
            )
        }
        cursor.close()
        return alt
    }

    /**
     * Returns the artes table as pairs of the clave column and nombre, both as strings, sorted by
     * nombre.
     */
    fun getAllArtes(): List<Pair<String, String>> =
        database.query("artes", null, null, null, null, null, "nombre ASC")
            .use { c ->
                mutableListOf<Pair<String, String>>().apply {
                    // Each row becomes one pair, and `use` closes the cursor after the last row.
                    while (c.moveToNext()) {
                        add(Pair(
                            c.getString(c.getColumnIndexOrThrow("clave")),
                            c.getString(c.getColumnIndexOrThrow("nombre"))
                        ))
                    }
                }
            }
}
