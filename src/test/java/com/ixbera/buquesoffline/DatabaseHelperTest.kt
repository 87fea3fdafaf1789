/*
 * Tests what DatabaseHelper seeds on first creation and what onUpgrade keeps or rebuilds. The
 * first test counts the seeded lists and the single vessel, then looks up sample entries through
 * DatabaseManager. The second test fills data tables, alters the lists, calls onUpgrade directly
 * on the open database and compares the row counts before and after.
 */
package com.ixbera.buquesoffline

import android.database.sqlite.SQLiteDatabase
import com.ixbera.buquesoffline.data.database.DatabaseHelper
import com.ixbera.buquesoffline.data.database.DatabaseManager
import org.junit.Assert.assertEquals
import org.junit.Test

class DatabaseHelperTest : Prueba() {

    /**
     * The table name is pasted into the SQL, so a WHERE clause can ride along with it, as the
     * puertos check below does.
     */
    private fun SQLiteDatabase.filas(tabla: String): Int =
        rawQuery("SELECT COUNT(*) FROM $tabla", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun laPrimeraCreacionSiembraLasListasYElBuque() {
        DatabaseHelper(app).readableDatabase.use { db ->
            assertEquals(41, db.filas("titulospesca"))
            assertEquals(36, db.filas("certibase"))
            assertEquals(1, db.filas("buque"))
            assertEquals(0, db.filas("tripulantes"))
        }
        assertEquals("ALTO VOLTAJE", DatabaseManager.getAllTitulosPesca().single { it.first == 18 }.second)
        assertEquals("EXTINTORES", DatabaseManager.getAllCertiBase().single { it.first == 13 }.second)
        // Two different port codes carry the same name, and both must be seeded.
        assertEquals(listOf("CANDELARIA", "CANDELARIA"), DatabaseManager.getAllPuertos().filter { it.first in setOf(81101, 81160) }.map { it.second })
        assertEquals("PERCEBE (Z7) (26G)", DatabaseManager.getAllArtes().single { it.first == "Z7" }.second)
        assertEquals("VIGO", DatabaseManager.getAllDistritos().single { it == "VIGO" })
        val buque = DatabaseManager.getBuqueById(1)!!
        assertEquals("MAR EJEMPLO", buque.nombre)
        assertEquals(10000, buque.ccfpo)
    }

    @Test
    fun onUpgradeReconstruyeOchoTablasYConservaLasListas() {
        DatabaseManager.insertTripulante(tripulante("ROMERO"))
        DatabaseManager.insertCertificado(certificado("EXTINTORES", "01/01/2099"))
        // A second vessel, so the rebuild has to bring buque back to one row.
        DatabaseManager.insertBuque("OTRO", "1-XX", "A", "", 0, "", "OTRO", "c")
        val helper = DatabaseHelper(app)
        helper.writableDatabase.use { db ->
            db.execSQL("INSERT INTO puertos (codigo, nombre) VALUES (99998, 'NUEVO')")
            // Removing most fishing titles shows whether onUpgrade reseeds that list.
            db.execSQL("DELETE FROM titulospesca WHERE id > 1")
            val listas = listOf("certibase", "distritos", "artes").associateWith { db.filas(it) }

            // Called directly, outside the normal version check, on the same open database.
            helper.onUpgrade(db, 7, 8)

            listOf("tripulantes", "certificados", "roles", "despachos", "alternancias", "titulaciones")
                .forEach { assertEquals(it, 0, db.filas(it)) }
            assertEquals(1, db.filas("buque"))
            // The titles list is reseeded to its full 41 rows, while the lists saved in listas
            // keep their counts.
            assertEquals(41, db.filas("titulospesca"))
            listas.forEach { (tabla, filas) -> assertEquals(tabla, filas, db.filas(tabla)) }
            // A port added by hand survives the upgrade.
            assertEquals(1, db.filas("puertos WHERE codigo = 99998"))
        }
    }
}
