package com.ixbera.buquesoffline

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's host under Robolectric, for the README's start command: launches the manifest's
 * launcher activity as Android would, follows every screen it opens, and prints the last one.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            val clase = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(clase, intent).setup().get()
            intent = esperarSiguiente(activity)
        }
        println("Pantalla: ${activity!!.javaClass.simpleName}")
        ShadowToast.getTextOfLatestToast()?.let { println("  Aviso: $it") }
        imprimir(activity.window.decorView)
    }

    /** The screen [activity] opens next, once its work on other threads has come back. */
    private fun esperarSiguiente(activity: Activity): Intent? {
        repeat(20) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun imprimir(vista: View) {
        if (!vista.isShown) return
        if (vista is TextView) {
            val texto = vista.text.ifEmpty { vista.hint ?: "" }
            if (texto.isNotEmpty()) println("  [${vista.javaClass.simpleName}] $texto")
        }
        if (vista is ViewGroup) for (i in 0 until vista.childCount) imprimir(vista.getChildAt(i))
    }
}
