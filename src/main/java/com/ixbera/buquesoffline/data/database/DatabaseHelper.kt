/*
 * Builds and maintains the app's local SQLite database through SQLiteOpenHelper. The companion
 * object holds the file name, the schema version and one CREATE TABLE statement per table, and
 * onCreate runs all twelve of those statements before filling the lookup tables and a single buque
 * row. onUpgrade drops eight of the tables and calls onCreate again. The four tables it leaves
 * (certibase, distritos, artes, puertos) keep their contents, while the dropped ones come back
 * empty apart from their seeded rows. Every seeding method counts its table's rows first and
 * inserts only when the count is zero, which keeps that second pass from duplicating rows in the
 * surviving tables.
 */
package com.ixbera.buquesoffline.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * On open the helper compares the version stored in the file with DATABASE_VERSION. It calls
 * onCreate when no database exists and onUpgrade when the stored version is lower; onDowngrade is
 * not overridden, so a lower DATABASE_VERSION reaches the library default, which throws.
 * SQLiteOpenHelper runs these callbacks inside a transaction, so an exception from any statement
 * rolls the whole step back. The null factory argument selects the default cursor factory.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Holds only constants. Every CREATE statement uses IF NOT EXISTS, so the second run of
     * onCreate from onUpgrade skips tables that were not dropped instead of failing with "table
     * already exists". The buque statement declares id INTEGER PRIMARY KEY without AUTOINCREMENT,
     * so that column aliases SQLite's rowid and accepts the explicit id 1 written by
     * insertarBuquePrueba.
     */
    companion object {
        /**
         * File name inside the app's databases directory. Changing it makes the helper create a
         * new, freshly seeded database under the new name, while the old file stays where it was.
         */
        private const val DATABASE_NAME = "dorbuques.db"
        /**
         * This number is written into the database header. Raising it, for example from 7 to 8,
         * makes the next open call onUpgrade(db, 7, 8), which ignores both numbers and rebuilds
         * the same tables however far apart the versions are.
         */
        private const val DATABASE_VERSION = 7

        // Sentencias SQL para cada tabla
        private const val CREATE_TABLE_BUQUE = """
            CREATE TABLE IF NOT EXISTS buque (
                id INTEGER PRIMARY KEY,
                nombre TEXT,
                matricula TEXT,
                armador TEXT,
                rbpcag TEXT,
                ccfpo INTEGER,
                nib TEXT,
                usuario TEXT, 
                clave TEXT                
            )
        """

        /**
         * Ids are not generated here: insertarTitulosPesca sets each one from list position.
         * nombre is NOT NULL, so every seeded entry needs a name or the insert fails.
         */
        private const val CREATE_TABLE_TITULOSPESCA = """
    CREATE TABLE IF NOT EXISTS titulospesca (
        id INTEGER PRIMARY KEY,
        nombre TEXT NOT NULL
    )
"""

        /**
         * Same shape as titulospesca, filled by insertarCertibase with ids 1 to 36. onUpgrade does
         * not drop this table, so its rows survive version changes and are never reseeded while
         * any row remains. Schema edits to this statement likewise reach only installs where the
         * table does not yet exist.
         */
        private const val CREATE_TABLE_CERTIBASE = """
    CREATE TABLE IF NOT EXISTS certibase (
        id INTEGER PRIMARY KEY,
        nombre TEXT NOT NULL
    )
"""

        /**
         * codigo is the integer code supplied by insertarPuertos and acts as the rowid alias.
         * Names may repeat across codes; CANDELARIA, for example, appears under both 81101 and
         * 81160.
         */
        private const val CREATE_TABLE_PUERTOS = """
    CREATE TABLE IF NOT EXISTS puertos (
        codigo INTEGER PRIMARY KEY,
        nombre TEXT NOT NULL
    )
"""

        /**
         * clave is TEXT, so codes like "02A" and "Z0" are stored exactly as written. As a
         * non-integer primary key it is enforced by a separate unique index, so inserting an
         * existing clave raises a constraint error.
         */
        private const val CREATE_TABLE_ARTES = """
    CREATE TABLE IF NOT EXISTS artes (
        clave TEXT PRIMARY KEY,
        nombre TEXT NOT NULL
    )
"""

        /**
         * Keyed by the name rather than the code, so codigo may repeat. PORTONOVO and RENDONDELA
         * both map to "VI-8", and LLANES and RIBADESELLA both map to "GI-2". A repeated nombre, by
         * contrast, would violate the primary key.
         */
        private const val CREATE_TABLE_DISTRITOS = """
    CREATE TABLE IF NOT EXISTS distritos (
        nombre TEXT PRIMARY KEY,
        codigo TEXT
    )
"""

        /**
         * AUTOINCREMENT makes SQLite record the highest id ever issued in sqlite_sequence, so ids
         * of deleted rows are not handed out again. Date columns are plain TEXT, so their format
         * and sort order depend entirely on what callers write. The INTEGER columns after
         * motivoDesenrole carry no CHECK constraint and accept any integer. The table starts empty
         * and is dropped by onUpgrade, so a version bump discards all its rows.
         */
        private const val CREATE_TABLE_TRIPULANTES = """
    CREATE TABLE IF NOT EXISTS tripulantes (
        id INTEGER PRIMARY KEY AUTOINCREMENT,
        idbuque INTEGER,               
        nombre TEXT,
        nif TEXT,
        cargo TEXT,
        fechaEmbarque TEXT,
        fechaReconocimiento TEXT,
        idTitulo INTEGER,            
        fechaDesenrole TEXT,           
        motivoDesenrole TEXT,          
        patron INTEGER,
        lista INTEGER,
        enrole INTEGER,
        desenrole INTEGER
    )
"""

        /**
         * Created empty and dropped on upgrade. idTripulante and idTitulo are bare INTEGER columns
         * with no FOREIGN KEY clause, so SQLite neither checks that matching rows exist nor
         * cascades deletes.
         */
        private const val CREATE_TABLE_TITULACIONES = """
            CREATE TABLE IF NOT EXISTS titulaciones (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                idTripulante INTEGER,
                 idTitulo INTEGER,
                nombre TEXT,
                fechaEmision TEXT,
                fechaCaducidad TEXT
            )
        """

        /**
         * pdfPath holds only a path string, not file contents, so deleting a row leaves any file
         * at that path untouched. problemas, like the other INTEGER columns, has no constraint on
         * its values.
         */
        private const val CREATE_TABLE_CERTIFICADOS = """
            CREATE TABLE IF NOT EXISTS certificados (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                idbuque INTEGER,
                idcerti INTEGER,
                nombre TEXT,
                fechaExpedicion TEXT,
                fechaCaducidad TEXT,
                problemas INTEGER,
                pdfPath TEXT
            )
        """

        /**
         * puertoE and puertoS are plain INTEGER columns with no foreign key, so nothing in the
         * schema ties them to rows of puertos. activo is likewise unconstrained.
         */
        private const val CREATE_TABLE_ROLES = """
            CREATE TABLE IF NOT EXISTS roles (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                idbuque INTEGER,  
                titulo TEXT,
                fecha TEXT,
                accion TEXT,
                cuadro TEXT,
                condiciones TEXT,
                coberturaRadio TEXT,
                activo INTEGER,
                pdfPath TEXT,
                puertoE INTEGER, 
                puertoS INTEGER    
            )
        """

        /**
         * distrito has the same TEXT type as the distritos key, but no foreign key links the two,
         * so any string is accepted here.
         */
        private const val CREATE_TABLE_DESPACHOS = """
            CREATE TABLE IF NOT EXISTS despachos (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                idbuque INTEGER,  
                titulo TEXT,
                fecha TEXT,
                fechaCaducidad TEXT,
                distrito TEXT,
                tripulantes INTEGER,
                activo INTEGER,
                pdfPath TEXT
            )
        """

        /**
         * arte is TEXT like artes.clave, again with no foreign key. Like the other AUTOINCREMENT
         * tables, it starts empty and loses its rows whenever onUpgrade runs.
         */
        private const val CREATE_TABLE_ALTERNANCIAS = """
            CREATE TABLE IF NOT EXISTS alternancias (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                idbuque INTEGER,  
                numDoc TEXT,
                arte TEXT,
                fecha TEXT,
                fechaCaducidad TEXT,
                tripulantes INTEGER,
                activo INTEGER,
                pdfPath TEXT
            )
        """
    }

    /**
     * All tables are created before any seeding because each insertar method begins with SELECT
     * COUNT(*) on its own table, which throws "no such table" if that table does not exist yet.
     * The order of the CREATE statements among themselves does not matter, since none declares a
     * foreign key.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_BUQUE)
        db.execSQL(CREATE_TABLE_TRIPULANTES)
        db.execSQL(CREATE_TABLE_CERTIFICADOS)
        db.execSQL(CREATE_TABLE_ROLES)
        db.execSQL(CREATE_TABLE_DESPACHOS)
        db.execSQL(CREATE_TABLE_ALTERNANCIAS)
        db.execSQL(CREATE_TABLE_TITULACIONES)
        db.execSQL(CREATE_TABLE_TITULOSPESCA)
        db.execSQL(CREATE_TABLE_CERTIBASE)
        db.execSQL(CREATE_TABLE_DISTRITOS)
        db.execSQL(CREATE_TABLE_ARTES)
        db.execSQL(CREATE_TABLE_PUERTOS)
        // On first install every seeded table is empty and gets filled. When called from
        // onUpgrade, only the dropped tables (titulospesca and buque among the seeded ones) are
        // empty, so the other four seeders find rows and skip.
        insertarTitulosPesca(db)
        insertarCertibase(db)
        // The buque seed sits between the certificate and district seeds. The order among seeders
        // is free because none of them reads another seeded table.
        insertarBuquePrueba(db)
        insertarDistritos(db)
        insertarArtes(db)
        insertarPuertos(db)
    }

    /**
     * Drops the same eight tables on every call without looking at oldVersion or newVersion, so
     * any version change deletes all rows in buque, tripulantes, certificados, roles, despachos,
     * alternancias, titulaciones and titulospesca.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS buque")
        db.execSQL("DROP TABLE IF EXISTS tripulantes")
        db.execSQL("DROP TABLE IF EXISTS certificados")
        db.execSQL("DROP TABLE IF EXISTS roles")
        db.execSQL("DROP TABLE IF EXISTS despachos")
        db.execSQL("DROP TABLE IF EXISTS alternancias")
        db.execSQL("DROP TABLE IF EXISTS titulaciones")
        // The drop list ends here. certibase, distritos, artes and puertos are not dropped, so
        // edits to their seed lists or CREATE statements take effect on an existing install only
        // where those tables are empty or missing.
        db.execSQL("DROP TABLE IF EXISTS titulospesca")

        // Recreates and reseeds the dropped tables. For the four kept tables the IF NOT EXISTS
        // clauses turn the CREATE statements into no-ops, and their count checks skip reseeding.
        onCreate(db)
    }

    /**
     * Fills titulospesca with fixed names, with ids taken from list position starting at 1.
     * "CAPITAN DE PESCA" gets 1, and "MARINERO PESCADOR", sixth in the list, gets 6. Adding or
     * removing an entry in the middle shifts the id of every later entry on installs seeded
     * afterwards, while databases seeded earlier keep the old numbering.
     */
    private fun insertarTitulosPesca(db: SQLiteDatabase) {
        // Verificar si ya hay datos
        val cursor = db.rawQuery("SELECT COUNT(*) FROM titulospesca", null)
        // COUNT(*) without GROUP BY returns exactly one row even for an empty table. moveToFirst
        // therefore lands on that row, and getInt(0) reads the count, which is 0 when the table is
        // empty.
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()

        // A single existing row is enough to skip the whole list, so a partly filled table is left
        // as it is rather than completed.
        if (count == 0) {
            // 41 names, which receive ids 1 to 41 in the order listed, matching the trailing
            // numbers.
            val titulos = listOf(
                "CAPITAN DE PESCA",                     // 1
                "PATRON DE ALTURA",                    // 2
                "PATRON DE LITORAL",                   // 3
                "PATRON COSTERO POLIVALENTE",          // 4
                "PATRON LOCAL DE PESCA",               // 5
                "MARINERO PESCADOR",                   // 6
                "MECANICO NAVAL MAIOR",                // 7
                "MECANICO NAVAL",                      // 8
                "FORMACION SANITARIA INICIAL",         // 9
                "FORMACION SANITARIA AVANZADA",        // 10
                "MARINERO PUENTE MARINA MERCANTE",     // 11
                "MARINERO PRIMERA PUENTE MARINA MERCANTE", // 12
                "FORMACION BASICA SEGURIDAD",          // 13
                "SISTEMAS DE INFORMACION CARTAS ELECTRONICAS", // 14
                "MARINERO DE MAQUINAS MARINA MERCANTE",         // 15
                "MARINERO PRIMERA MAQUINAS MARINA MERCANTE",    // 16
                "MARINERO ELECTRONICO MARINA MERCANTE",         // 17
                "ALTO VOLTAJE",                        // 18
                "FORMACION BASICA PETROLORES QUIMIQUEROS", // 19
                "FORMACION AVANZADA CARGA PETROLEROS",  // 20
                "FORMACION BASICA BUQUES TANQUE",       // 21
                "FORMACION AVANZADA BUQUES TANQUE",     // 22
                "FORMACION BUQUES PASAJE",             // 23
                "FORMACION BASICA IGF",                // 24
                "FORMACION AVANZADA IGF",              // 25
                "BOTES RESCATE NO RAPIDOS",            // 26
                "BOTES RESCATE RAPIDOS",               // 27
                "AVANZADO CONTRAINCENDIOS",            // 28
                "OFICIAL DE PROTECCION DE BUQUE",      // 29
                "FORMACION BASICA PROTECCION MARITIMA", // 30
                "FORMACION BASICA SEGURIDAD LIMITADO", // 31
                "OFICIAL COMPAÑIA PROTECCION MARITIMA", // 32
                "BASICO LUCHA CONTAMINACION",          // 33
                "AVANZADO LUCHA CONTAMINACION",        // 34
                "SUPERIOR LUCHA CONTAMINACION",        // 35
                "COCINERO MARINA MERCANTE",            // 36
                "COMPENSADOR AGUJAS MAGNETICAS",        // 37
                "RADAR DE PUNTEO AUTOMATICO",           // 38
                "Operador General GDMSS",               // 39
                "Operador Restringido GDMSS",           // 40
                 "Certificado Aptitud Embarque"           // 41
            )

            // forEach supplies no index, so this counter supplies the id. It starts at 1 and, with
            // the increment after each insert, yields 1 to 41 with no gaps.
            var id = 1
            // One execSQL per name. All of them run inside the transaction opened around onCreate,
            // so a failure on any row rolls back every row inserted before it.
            titulos.forEach { nombre ->
                db.execSQL("INSERT INTO titulospesca (id, nombre) VALUES ($id, '$nombre')")
                // The increment must follow the insert; placed before it, the first name would get
                // id 2 and the last would get 42.
                id++
            }
        }
    }
    /**
     * Same count-then-insert pattern as insertarTitulosPesca, here for 36 certificate names with
     * ids 1 to 36 by position. "EXTINTORES", the thirteenth entry, gets id 13. Because onUpgrade
     * never drops certibase, this runs with effect only on first install or when the table has
     * been emptied.
     */
    private fun insertarCertibase(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT COUNT(*) FROM certibase", null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()

        // Same all-or-nothing guard: any existing row skips all 36 inserts.
        if (count == 0) {
            val certificados = listOf(
                "AUTOCERTIFICACION ANUAL",           // 1
                "CERTIFICADO CONFORMIDAD",          // 2
                "CERTIFICADO INSPECCION BALSAS",    // 3
                "CERTIFICADO RESIDUOS MARPOL",      // 4
                "CERTIFICADOS BOTIQUIN",            // 5
                "CERTIFICADOS EQUIPOS DE PESCA",    // 6
                "CERTIFICADOS OTROS - INTERMEDIO",  // 7
                "CHALECOS INFLABLES",               // 8
                "CHALECOS RADIOBALIZA",             // 9
                "CHALECOS SALVAVIDAS",              // 10
                "CO2 MAQUINA",                      // 11
                "COMPENSACION AGUJAS MAGNETICAS",   // 12
                "EXTINTORES",                       // 13
                "LICENCIA DE PESCA",                // 14
                "LICENCIA ESTACION BUQUE (LEB)",    // 15
                "OTROS - PIROTECNIA",               // 16
                "OTROS - SART AIS",                 // 17
                "OTROS CERTIFICADOS - 1",           // 18
                "OTROS CERTIFICADOS - 2",           // 19
                "OTROS CERTIFICADOS - 3",           // 20
                "OTROS CERTIFICADOS - 4",           // 21
                "OTROS CERTIFICADOS - 5",           // 22
                "PERMEX RECURSOS ESPECIFICOS",      // 23
                "PLANS PLURIANUALES - 1",           // 24
                "PLANS PLURIANUALES - 2",           // 25
                "PLANS PLURIANUALES - 3",           // 26
                "PLANS PLURIANUALES - 4",           // 27
                "PLANS PLURIANUALES - 5",           // 28
                "PRUEBAS DE ESTABILIDAD",           // 29
                "RADIOBALIZA",                      // 30
                "RECONOCIMIENTO INTERMEDIO",        // 31
                "SANITARIO ABANDERAMIENTO",         // 32
                "TASAS SEÑALIZACION",               // 33
                "TRANSPONDEDOR DE RADAR",           // 34
                "TRAJES SUPERVIVENCIA",           // 35
                "VHF GMDS PORTATIL"             // 36

            )

            // As in insertarTitulosPesca, the id is incremented after each insert, so stored ids
            // follow the trailing numbers in the list above.
            var id = 1
            certificados.forEach { nombre ->
                db.execSQL("INSERT INTO certibase (id, nombre) VALUES ($id, '$nombre')")
                id++
            }
        }
    }

    /**
     * Seeds distritos with name and code pairs. There is no id counter here because nombre is
     * itself the primary key and codigo is stored exactly as given.
     */
    private fun insertarDistritos(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT COUNT(*) FROM distritos", null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()

        // Runs only on an empty table. Since onUpgrade keeps distritos, an edited list reaches
        // existing installs only if the table has no rows.
        if (count == 0) {
            val distritos = listOf(
                "ADRA" to "AM-1",
                "AGUILAS" to "CT-2",
                "ALCUDIA" to "PM-4",
                "ALGECIRAS" to "AL-2",
                "ALICANTE" to "AT-3",
                "ALMERIA" to "AM-2",
                "ALTEA" to "AT-5",
                "ANDRAITX" to "PM-2",
                "ARENYS DE MAR" to "BA-3",
                "ARGUINEGUIN" to "GC-4",
                "AVILES" to "GI-6",
                "AYAMONTE" to "HU-1",
                "BARBATE" to "CA-5",
                "BARCELONA" to "BA-2",
                "BAYONA" to "VI-6",
                "BENIDORM" to "AT-7",
                "BERMEO" to "BI-2",
                "BILBAO" to "BI-3",
                "BUEU" to "VI-3",
                "BURIANA" to "CP-1",
                "CADIZ" to "CA-3",
                "CAMARIÑAS" to "CO-4",
                "CAMBADOS" to "VILL-5",
                "CANGAS" to "VI-4",
                "CARAMIÑAL" to "VILL-2",
                "CARTAGENA" to "CT-4",
                "CASTELLON" to "CP-2",
                "CASTRO-URDIALES" to "ST-1",
                "CEUTA" to "CU-1",
                "CIUDADELA" to "MH-1",
                "CORCUBION" to "CO-5",
                "CORME" to "CO-3",
                "DENIA" to "AT-6",
                "EL GROYE" to "VILL-4",
                "EL HIERRO" to "TE-4",
                "ESTEPONA" to "MA-1",
                "FERROL" to "FE-4",
                "FORMENTERA" to "IB-3",
                "FUENGUIROLA" to "MA-3",
                "GANDIA" to "VA-2",
                "GARRUCHA" to "AM-5",
                "GIJON" to "GI-4",
                "HUELVA" to "HU-3",
                "IBIZA" to "IB-1",
                "ISLA CRISTINA" to "HU-2",
                "LA CORUÑA" to "CO-2",
                "LA GOMERA" to "TE-3",
                "LA GUARDIA" to "VI-7",
                "LA LINEA" to "AL-3",
                "LA PALMA" to "TE-2",
                "LANZAROTE" to "GC-3",
                "LAREDO" to "ST-2",
                "LAS PALMAS" to "GC-1",
                "LASTRES" to "GI-3",
                "LEQUEITIO" to "BI-1",
                "LLANES" to "GI-2",
                "LOS CRISTIANOS" to "TE-5",
                "LUANCO" to "GI-5",
                "LUARCA" to "GI-8",
                "MALAGA" to "MA-4",
                "MARBELLA" to "MA-2",
                "MARIN" to "VI-2",
                "MAZARRON" to "CT-3",
                "MELILLA" to "MLL-1",
                "MENORCA" to "MH-2",
                "MOTRIL" to "AM-3",
                "MUROS" to "CO-6",
                "NOYA" to "CO-7",
                "ONDARROA" to "BI-4",
                "PALAMOS" to "BA-5",
                "PALMA" to "PM-3",
                "PASAJES" to "SS-1",
                "PORTONOVO" to "VI-8",
                "PUERTO DE SANTAMARIA" to "CA-2",
                "PUERTO DEL ROSARIO" to "GC-2",
                "RENDONDELA" to "VI-8",
                "REQUEJADA" to "ST-5",
                "RIBADEO" to "FE-1",
                "RIBADESELLA" to "GI-2",
                "ROSAS" to "BA-6",
                "ROTA" to "CA-1",
                "S. EUGENIA DE RIVEIRA" to "VILL-1",
                "S. MARTA DE ORTIGUEIRA" to "FE-3",
                "S. PEDRO DEL PINATAR" to "CT-5",
                "S.VICENTE DE LA BARQUERA" to "ST-6",
                "SADA" to "CO-1",
                "SAGUNTO" to "VA-4",
                "SAN ANTONIO ABAD" to "IB-2",
                "SAN CARLOS DE LA RAPITA" to "TA-1",
                "SAN ESTEBAN DE PRAVIA" to "GI-7",
                "SAN FELIU DE GUIXOLS" to "BA-4",
                "SAN FERNANDO" to "CA-4",
                "SAN SEBASTIAN" to "SS-2",
                "SANJENJO" to "VI-1",
                "SANLUCAR" to "SE-1",
                "SANTA POLA" to "AT-2",
                "SANTANDER" to "ST-4",
                "SANTOÑA" to "ST-3",
                "SEVILLA" to "SE-2",
                "TARAGONA" to "TA-3",
                "TARIFA" to "AL-1",
                "TENERIFE" to "TE-1",
                "TORREVIEJA" to "AT-1",
                "TORTOSA" to "TA-2",
                "VALENCIA" to "VA-3",
                "VELEZ-MALAGA" to "MA-5",
                "VIGO" to "VI-5",
                "VILLAGARCIA" to "VILL-3",
                "VILLAJOYOSA" to "AT-4",
                "VILLANUEVA Y GELTRU" to "BA-1",
                "VINAROZ" to "CP-3",
                "VIVERO" to "FE-2",
                "ZUMAYA" to "SS-3"
            )

            // Each Pair destructures into nombre then codigo, matching the column order of the
            // INSERT. "ADRA" to "AM-1", for example, becomes the row nombre ADRA, codigo AM-1.
            distritos.forEach { (nombre, codigo) ->
                db.execSQL("INSERT INTO distritos (nombre, codigo) VALUES ('$nombre', '$codigo')")
            }
        }
    }

    /**
     * Seeds artes with code and name pairs keyed by clave. List order does not matter for lookups
     * by code; "22G" placed before "22A" changes nothing. Several codes share a name, such as
     * "03C" and "03D" both mapping to PALANGRE DE SUPERFICIE.
     */
    private fun insertarArtes(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT COUNT(*) FROM artes", null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()

        // Skipped whenever artes already has rows, which after the first install is every upgrade
        // as well, because onUpgrade does not drop this table.
        if (count == 0) {
            val artes = listOf(
                "02A" to "LIÑA E CORDEL",
                "03A" to "PALANGRE DE FONDO (03A)",
                "03B" to "PALANGRE DE FONDO",
                "03C" to "PALANGRE DE SUPERFICIE",
                "03D" to "PALANGRE DE SUPERFICIE",
                "04A" to "RASCO (04A)",
                "04B" to "RASCOS",
                "05A" to "VOLANTA (05A)",
                "05B" to "VOLANTA",
                "06A" to "BETAS",
                "07A" to "TRASMALLOS",
                "08A" to "XEITO",
                "09A" to "CERCO",
                "09B" to "CERCO PIOBARDEIRA",
                "09C" to "CERCO PARA BOLO",
                "09D" to "CERCO (09D)",
                "10A" to "RACU",
                "11A" to "MEDIO MUNDO",
                "12A" to "BICHERO",
                "13A" to "BOLICHE",
                "14A" to "PALANGRILLO",
                "15A" to "NASA CAMARON",
                "15B" to "NASA FANEQUEIRA",
                "15C" to "NASA POLBO",
                "15D" to "NASA CHOCO",
                "15F" to "NASA BUTRON",
                "15G" to "NASA FANEQUEIRA (15G)",
                "15H" to "NASA CENTOLA (15H)",
                "15I" to "NASA NECORA",
                "15J" to "NASA CONGUITO (15J)",
                "16A" to "CURRICAN TUNIDOS (16A)",
                "17A" to "CACEA TUNIDOS",
                "18A" to "ARRASTRE DE FONDO",
                "18D" to "ARRASTRE DE FONDO (18D)",
                "19A" to "BOU DE BARA",
                "20A" to "BOU DE MAN",
                "21A" to "MIÑOS",
                "22G" to "MARISQUEO (Z7) (22G)",
                "22A" to "MARISQUEO (Z1) (22A)",
                "22B" to "MARISQUEO (Z2) (22B)",
                "22C" to "MARISQUEO (Z3) (22C)",
                "22D" to "MARISQUEO (Z4)",
                "22E" to "MARISQUEO (Z5) (22E)",
                "22F" to "MARISQUEO Z6",
                "22I" to "MARISQUEO (Z9) (22I)",
                "22J" to "MARISQUEO (Z0) (22J)",
                "22K" to "LIBRE MARISQUEO Z (22K)",
                "23C" to "RASTRO VIEIRA",
                "24B" to "RASTRO NAVALLA",
                "25C" to "ENDEÑO REMOLCADO",
                "26F" to "PERCEBE (Z6)",
                "27B" to "OURIZO",
                "27F" to "OURIZO (Z6)",
                "27K" to "OURIZO ZONA VII E VIII (2",
                "28A" to "ALGAS",
                "29B" to "ORELLA DE MAR",
                "30A" to "NASA ANGUILA",
                "31C" to "RASTRO CAMARON",
                "31D" to "RASTRO CAMARON",
                "31F" to "RASTRO CAMARON (Z6)",
                "33D" to "RASTRO VOL.ZAMB.OSTRA",
                "34F" to "Mergullo",
                "999" to "LIC.PESCA DEPORTIVA",
                "RIA" to "BOU DE VARA (RIA AROUSA)",
                "Z0" to "PERCEBE (Z0) (26J)",
                "Z1" to "NAVALLA E LONGUEIRON (Z1)",
                "Z2" to "NAVALLA E LONGUEIRON (Z2)",
                "Z3" to "PERCEBE (Z3) (26C)",
                "Z4" to "RASTRO VIEIRA (Z4) (23D)",
                "Z5" to "OURIZO (Z5) (27E)",
                "Z6" to "Raspas",
                "Z7" to "PERCEBE (Z7) (26G)",
                "Z8" to "PERCEBE (Z8) (26H)",
                "Z9" to "PERCEBE (Z9) (26I)"
            )

            // The Pair's first element goes into clave and its second into nombre, one INSERT per
            // pair, all inside the onCreate transaction.
            artes.forEach { (clave, nombre) ->
                db.execSQL("INSERT INTO artes (clave, nombre) VALUES ('$clave', '$nombre')")
            }
        }
    }

    /**
     * Seeds puertos with integer codes. The codes are not consecutive, so they are listed
     * explicitly rather than derived from position as in insertarTitulosPesca.
     */
    private fun insertarPuertos(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT COUNT(*) FROM puertos", null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()

        // Like the other kept lookup tables, puertos is filled only when it has no rows at all.
        if (count == 0) {
            val puertos = listOf(
                11100 to "PASAJES",
                11110 to "FUENTERRABIA",
                11120 to "RENTERIA",
                11200 to "SAN SEBASTIAN",
                11210 to "ORIO",
                11300 to "ZUMAYA",
                11310 to "GUETARIA",
                11320 to "MOTRICO",
                11330 to "ZARAUZ",
                11340 to "DEVA",
                11400 to "BIDASOA",
                12100 to "LEQUEITIO",
                12110 to "ECHANOVE",
                12200 to "BERMEO",
                12210 to "MUNDACA",
                12300 to "BILBAO",
                12310 to "PORTUGALETE",
                12320 to "SANTURCE",
                12330 to "LAS ARENAS",
                12340 to "ALGORTA",
                12350 to "PLENCIA",
                12360 to "ARMINTZA",
                12370 to "CIERVANA",
                12400 to "ONDARROA",
                13100 to "CASTRO URDIALES",
                13200 to "LAREDO",
                13210 to "COLINDRES",
                13300 to "SANTOÑA",
                13400 to "ARGOÑA",
                13500 to "REQUEJADA",
                13510 to "SUANCES",
                13600 to "SAN VICENTE DE LA BARQUERA",
                13610 to "COMILLAS",
                14100 to "LLANES",
                14110 to "BUSTIO",
                14120 to "NIEMBRO",
                14200 to "RIBADESELLA",
                14300 to "LASTRES",
                14310 to "TAZONES",
                14320 to "CELORIO",
                14330 to "EL PUNTAL",
                14400 to "GIJON",
                14500 to "LUANCO",
                14510 to "CANDAS",
                14520 to "BAÑUGUES",
                14600 to "AVILES",
                14700 to "SAN ESTEBAN DE PRAVIA",
                14710 to "CUDILLERO",
                14720 to "SAN JUAN DE LA ARENA",
                14730 to "OVIÑANA",
                14800 to "LUARCA",
                14810 to "PUERTO DE VEGA",
                14820 to "ORTIGUEIRA",
                14830 to "VIAVELEZ",
                14840 to "TAPIA DE CASARIEGO",
                14850 to "FIGUERES",
                14860 to "BARCIA",
                14870 to "CASTROPOL",
                21100 to "RIBADEO",
                21110 to "FOZ",
                21120 to "RINLO",
                21200 to "VIVERO",
                21210 to "BARQUERO-NARES",
                21220 to "BURELA",
                21230 to "CILLERO",
                21240 to "SAN CIPRIAN",
                21250 to "VICEDO",
                21300 to "SANTA MARTA DE ORTIGUEIRA",
                21310 to "CARIÑO",
                21320 to "CEDEIRA",
                21330 to "ESPASANTE",
                21400 to "EL FERROL",
                21410 to "ARES",
                21420 to "BARALLOBRE",
                21430 to "MUGARDOS",
                21440 to "PONTEDEUME",
                21450 to "REDES",
                21460 to "BETANZOS",
                22100 to "SADA",
                22110 to "MIÑO",
                22120 to "LORBE",
                22200 to "LA CORUÑA",
                22210 to "CAYON",
                22220 to "MEIRA-OLEIROS",
                22300 to "CORME",
                22310 to "LAXE",
                22320 to "MALPICA DE BERGANTIÑOS",
                22400 to "CAMARIÑAS",
                22410 to "CAMELLE",
                22420 to "MUXIA",
                22500 to "CORCUBION",
                22510 to "EL PINDO",
                22520 to "FINISTERRE",
                22530 to "LIRA CARNOTA",
                22600 to "MUROS",
                22700 to "NOYA",
                22710 to "PORTOSIN",
                22720 to "PORTO DO SON",
                22730 to "SIERRA DE OUTES",
                23100 to "SANTA EUGENIA DE RIVEIRA",
                23110 to "CARREIRA-AGUIÑO",
                23120 to "CORRUBEDO",
                23130 to "PALMEIRA",
                23200 to "CARAMIÑAL",
                23210 to "CABO DA CRUZ-BOIRO",
                23300 to "VILAGARCIA",
                23310 to "CARRIL",
                23320 to "RIANXO",
                23330 to "VILLAJUAN",
                23340 to "VILLANUEVA",
                23400 to "EL GROVE",
                23500 to "CAMBADOS",
                23510 to "ISLA DE AROUSA",
                24100 to "PORTONOVO",
                24110 to "SAN XENXO",
                24120 to "RAJO",
                24130 to "COMBARRO",
                24140 to "CAMPLEO",
                24200 to "MARIN",
                24210 to "PONTEVEDRA",
                24300 to "BUEU",
                24400 to "CANGAS",
                24410 to "ALDAN-HIO",
                24420 to "MOAÑA",
                24430 to "DARBO",
                24440 to "MEIRA",
                24450 to "SAN ADRIAN",
                24500 to "VIGO",
                24510 to "BOUZAS",
                24520 to "TEIS-CHAPELA",
                24600 to "BAYONA",
                24610 to "PANXON",
                24700 to "LA GUARDIA",
                24710 to "TUY",
                24800 to "REDONDELA",
                24810 to "ARCADE",
                31100 to "AYAMONTE",
                31200 to "ISLA CRISTINA",
                31210 to "LEPE",
                31300 to "HUELVA",
                31310 to "PUNTA UMBRIA",
                31320 to "PALOS DE LA FRONTERA",
                32100 to "SAN LUCAR DE BARRAMEDA",
                32110 to "CHIPIONA",
                32200 to "SEVILLA",
                33100 to "ROTA",
                33200 to "PUERTO DE STA.MARIA",
                33210 to "PUERTO DEL REAL",
                33300 to "CADIZ",
                33400 to "SAN FERNANDO",
                33500 to "BARBATE",
                33510 to "CONIL",
                34100 to "TARIFA",
                34200 to "ALGECIRAS",
                34300 to "LA LINEA",
                34310 to "LA ATUNARA",
                41100 to "ESTEPONA",
                41200 to "MARBELLA",
                41300 to "FUENGIROLA",
                41310 to "LA CARIHUELA",
                41400 to "MALAGA",
                41410 to "EL PALO",
                41420 to "RINCO DE LA VICTORIA",
                41500 to "VELEZ-MALAGA",
                41510 to "TORRE DEL MAR",
                41520 to "NERJA",
                42100 to "ADRA",
                42200 to "ALMERIA",
                42210 to "ROQUETAS DE MAR",
                42300 to "MOTRIL",
                42310 to "ALMUÑECAR",
                42320 to "CASTELL DE FERRO",
                43100 to "CEUTA",
                44100 to "MELILLA",
                51100 to "GARRUCHA",
                51110 to "CARBONERAS",
                51200 to "AGUILAS",
                51300 to "MAZARRON",
                51400 to "CARTAGENA",
                51500 to "SAN PEDRO PINATAR",
                52100 to "TORREVIEJA",
                52110 to "GUADAMAR DEL SEPRA",
                52120 to "TORRE LA MATA",
                52200 to "SANTA POLA",
                52210 to "ISLA DE TABARCA",
                52300 to "ALICANTE",
                52310 to "CAMPELLO",
                52400 to "VILAJOYOSA",
                52500 to "ALTEA",
                52510 to "CALPE",
                52520 to "MORAIRA",
                52600 to "DENIA",
                52610 to "JAVEA",
                52700 to "BENIDORM",
                61100 to "GANDIA",
                61110 to "COLLERA",
                61200 to "VALENCIA",
                61300 to "SAGUNTO",
                61310 to "OLIVA",
                61320 to "PERELLO",
                61330 to "PERELLONET",
                62100 to "BURRIANA",
                62110 to "MONCOFAR",
                62200 to "CASTELLON",
                62300 to "VINAROZ",
                62310 to "BENICARLO",
                62320 to "PEÑISCOLA",
                62330 to "TORRE NOSTRA",
                63100 to "SAN CARLOS DE LA RAPITA",
                63110 to "CASAS DE ALCANER",
                63200 to "TORTOSA",
                63210 to "AMETLLA DEL MAR",
                63220 to "AMPOLLA",
                63230 to "AMPOSTA",
                63240 to "DELTREBE",
                63300 to "TARRAGONA",
                63310 to "CALAFELL",
                63320 to "CAMBRILS",
                63330 to "TORRE DE EMBARRA",
                64100 to "VILANOVA Y LA CELTRU",
                64110 to "SITGES",
                64200 to "BARCELONA",
                64210 to "BADALONA",
                64220 to "CASTELLDEFELLS",
                64230 to "MONGAT",
                64300 to "AREYNS DE MAR",
                64310 to "MATARO",
                64320 to "CALELLA DE LA COSTA",
                64330 to "PINEDA",
                64340 to "SAN POL DE MAR",
                64350 to "VILASAR",
                64360 to "MALGRAT",
                64400 to "SAN FELIU GUIXOLS",
                64410 to "BLANES",
                64420 to "LLORET DEL MAR",
                64430 to "TOSA DEL MAR",
                64500 to "PALAMOS",
                64510 to "ESTARLIT",
                64600 to "ROSES",
                64610 to "CADAQUES",
                64620 to "LA ESCALA",
                64630 to "SAN PEDRO ESCOBAR",
                64700 to "PORT DE LA SELVA",
                64710 to "LLANSA",
                71200 to "PALMA DE MOLL",
                71210 to "CALA RATJADA",
                71220 to "COLONIA DE SAN JORGE",
                71230 to "PORTO COLOM",
                71240 to "PORTO CRISTO",
                71250 to "SANTANY",
                71260 to "SOLLER",
                71300 to "ALCUDIA",
                71310 to "POLLENSA",
                71400 to "ANDRAITX",
                72100 to "IBIZA",
                72200 to "SAN ANTONIO ABAD",
                72300 to "FORMENTERA",
                73100 to "CIUDADELA",
                73200 to "MAHON",
                73210 to "FORRELS",
                81100 to "SANTA CRUZ DE TENERIFE",
                81101 to "CANDELARIA",
                81110 to "BUEMPASO",
                81113 to "PUERTO DE LA CRUZ",
                81114 to "PUNTA HIDALGO",
                81115 to "SAUZAL",
                81116 to "VALLE GUERRA",
                81117 to "LOS REALEJOS",
                81118 to "GUIMAR",
                81119 to "SAN ANDRES",
                81120 to "BUENAVISTA",
                81130 to "EL PRIX",
                81140 to "GARACHICO",
                81150 to "ICOD",
                81160 to "CANDELARIA",
                81180 to "LOS SILOS",
                81200 to "SANTA CRUZ DE LA PALMA",
                81210 to "BALOVENTO",
                81220 to "FUENCALIENTE",
                81230 to "GARAFIA",
                81240 to "LA CALETA",
                81250 to "MAZO",
                81270 to "SUACES",
                81280 to "TAPACORTE",
                81290 to "TIJARAFE",
                81300 to "GOMERA",
                81301 to "VALLE DEL GRAN REY",
                81400 to "HIERRO",
                81410 to "LA TESTINGA",
                81500 to "LOS CRISTIANOS",
                81510 to "LA CALETA",
                81520 to "PLAYA DE ALCALA",
                81530 to "PLAYA DE SAN JUAN",
                81540 to "PUERTO DE SANTIAGO",
                81550 to "LAS GALLETAS",
                81560 to "ARICO",
                81570 to "EL MEDANO",
                81580 to "GUIA ISORA",
                81590 to "LOS GIGANTES",
                81591 to "PLAYA DE SAN MARCOS",
                82100 to "LAS PALMAS",
                82101 to "AGAETE",
                82102 to "SAN NICOLAS TOLENTINO",
                82110 to "MOGAN",
                82200 to "PUERTO DEL ROSARIO",
                82201 to "CORRALEJO",
                82202 to "MORRO JABLE",
                82210 to "GRAN TARAJAL",
                82220 to "CORRALEJO",
                82230 to "JANDA",
                82240 to "MARCELINA",
                82300 to "ARRECIFE-LANZAROTE",
                82301 to "CALETA DEL SEBO (GRACIOSA)",
                82302 to "YAIZA",
                82310 to "YAIZA",
                82320 to "LA GRACIOSA",
                82400 to "ARGUINEGUIN",
                82401 to "CASTILLO DE ROMERAL",
                82402 to "MOGAN",
                99999 to "PUERTO DESCONOCIDO"
            )

            // codigo is written without quotes because the column is INTEGER, while nombre is
            // quoted as text. The first pair yields the row with codigo 11100 and nombre PASAJES,
            // and each code becomes that row's rowid.
            puertos.forEach { (codigo, nombre) ->
                db.execSQL("INSERT INTO puertos (codigo, nombre) VALUES ($codigo, '$nombre')")
            }
        }
    }



    /**
     * Adds one buque row with id 1 when the table is empty. This happens on first install and
     * again after every upgrade, since onUpgrade drops buque; after a version bump, this row is
     * the table's only row.
     */
    private fun insertarBuquePrueba(db: SQLiteDatabase) {
        // Verificar si la tabla buque ya tiene registros
        val cursor = db.rawQuery("SELECT COUNT(*) FROM buque", null)
        // Same single-row COUNT(*) read as the other seeders, closed before any insert.
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()

        // Insertar solo si la tabla está vacía
        if (count == 0) {
            // Supplies all nine columns explicitly, including id 1. The comma inside the armador
            // value is inside its quotes, so it belongs to that one text value and does not
            // separate columns. ccfpo receives the unquoted integer 10000 to match its INTEGER
            // column.
            db.execSQL("""
            INSERT INTO buque (
                id, nombre, matricula, armador, rbpcag, ccfpo, nib, usuario, clave
            ) VALUES (
                1, 'MAR EJEMPLO', '0-XX-0-0000', 'ARMADOR EJEMPLO,NOMBRE', 
                '0000XX000000', 10000, '00000', 'MAR EJEMPLO', 'CLAVE_PLACEHOLDER'
            )
        """)
        }
    }




}
