/*
 * Keeps the logged-in vessel id in private shared preferences. init must run before any other call
 * because prefs is lateinit. When no id is stored, getBuqueId returns -1, which haySesionActiva
 * treats as no active session.
 */
package com.ixbera.buquesoffline.data

import android.content.Context
import android.content.SharedPreferences

object SesionManager {
    private const val PREF_NAME  = "sesion_prefs"
    private const val KEY_BUQUE_ID = "buque_id"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun guardarSesion(buqueId: Int) {
        prefs.edit().putInt(KEY_BUQUE_ID, buqueId).apply()
    }

    fun cerrarSesion() {
        prefs.edit().remove(KEY_BUQUE_ID).apply()
    }

    fun getBuqueId(): Int = prefs.getInt(KEY_BUQUE_ID, -1)

    fun haySesionActiva(): Boolean = getBuqueId() != -1
}
