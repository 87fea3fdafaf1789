/*
 * Base class for the Robolectric tests in this package, holding the setup and helpers they share.
 * Before each test it binds DatabaseManager and SesionManager to the test application. esperar is
 * the one way tests wait: it advances the main looper and polls a condition, and siguiente and
 * elegir are built on it. The entity builders fix vessel 1 and set defaults, so each test states
 * only the fields it checks.
 */
package com.ixbera.buquesoffline

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.data.entity.TripulanteEntity
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Shared by the tests: each starts on a new install (the seeded vessel 1, "MAR EJEMPLO") with no
 * session, and waits for the work the screens hand to other threads.
 */
@RunWith(RobolectricTestRunner::class)
abstract class Prueba {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun nuevaInstalacion() {
        // Both managers are bound again for every test, before any test body touches the database
        // or the session.
        DatabaseManager.init(app)
        SesionManager.init(app)
    }

    /** Runs the main thread until [hecho] holds, while the IO work comes back to it. */
    fun esperar(hecho: () -> Boolean) {
        // 250 rounds of 10 ms virtual time plus 10 ms real sleep give background threads about 2.5
        // s of real time before the test fails.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The condition is checked after each idle, so a condition that already holds costs
            // one round.
            if (hecho()) return
            Thread.sleep(10)
        }
        fail("the screen never got there")
    }

    /**
     * Extras are only put as Int, Boolean or String; any other value, an id given as Long for
     * example, goes in as its toString text.
     */
    fun <T : Activity> abrir(clase: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, clase)
        extras.forEach { (clave, valor) ->
            when (valor) {
                is Int -> intent.putExtra(clave, valor)
                is Boolean -> intent.putExtra(clave, valor)
                else -> intent.putExtra(clave, valor.toString())
            }
        }
        // setup() runs the activity through create, start, resume and making it visible, so its
        // views exist on return.
        return Robolectric.buildActivity(clase, intent).setup().get()
    }

    /** The screen [activity] starts next. */
    fun siguiente(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields a different
        // started screen.
        esperar { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun Activity.escribir(id: Int, texto: String) = findViewById<EditText>(id).setText(texto)

    fun Activity.pulsar(id: Int) = findViewById<View>(id).performClick()

    /** Picks item [posicion] of the spinner [id] once the screen has loaded its items. */
    fun Activity.elegir(id: Int, posicion: Int) {
        val spinner = findViewById<Spinner>(id)
        // Spinners load their items after the activity opens, and setSelection on an empty adapter
        // would pick nothing.
        esperar { (spinner.adapter?.count ?: 0) > 0 }
        spinner.setSelection(posicion)
    }

    /** The row at [posicion], after laying the list out on a tall screen. */
    fun RecyclerView.fila(posicion: Int): View {
        // An exact 1080 by 8000 size lays out enough rows for the five-row lists in these tests.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        // Only laid-out rows have a holder, so a position beyond the layout fails on the null.
        return findViewHolderForAdapterPosition(posicion)!!.itemView
    }

    /**
     * Multiplying by a Long keeps the sum in Long; -3 gives the date three days before now, as
     * dd/MM/yyyy.
     */
    fun enDias(dias: Int): String = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        .format(Date(System.currentTimeMillis() + dias * 86_400_000L))

    /**
     * enrole follows lista and desenrole is always false, so lista alone decides if a crew member
     * counts as aboard.
     */
    fun tripulante(nombre: String, lista: Boolean = true, reconocimiento: String? = null, patron: Boolean = false) =
        TripulanteEntity(idbuque = 1, nombre = nombre, nif = "12345678Z", cargo = "MARINERO",
            fechaEmbarque = "01/01/2024", fechaReconocimiento = reconocimiento,
            patron = patron, lista = lista, enrole = lista, desenrole = false)

    /**
     * idcerti is always 13 and fechaExpedicion always 01/01/2020, which the list tests read back.
     */
    fun certificado(nombre: String, caducidad: String?, problemas: Boolean = false, pdf: String? = null) =
        CertificadoEntity(idbuque = 1, idcerti = 13, nombre = nombre, fechaExpedicion = "01/01/2020",
            fechaCaducidad = caducidad, problemas = problemas, pdfPath = pdf)

    fun despacho(titulo: String, activo: Boolean) = DespachoEntity(idbuque = 1, titulo = titulo,
        fecha = "01/01/2025", fechaCaducidad = "01/01/2099", distrito = "VIGO", tripulantes = 3,
        activo = activo, pdfPath = null)

    fun rol(titulo: String, activo: Boolean) = RolEntity(idbuque = 1, titulo = titulo, fecha = "01/01/2025",
        accion = "E", cuadro = "CUADRO 1", condiciones = null, coberturaRadio = null, activo = activo, pdfPath = null)

    fun alternancia(numDoc: String, arte: String, activo: Boolean = true) = AlternanciaEntity(idbuque = 1,
        numDoc = numDoc, arte = arte, fecha = "01/01/2025", fechaCaducidad = "01/01/2099", tripulantes = 4,
        activo = activo, pdfPath = null)
}
