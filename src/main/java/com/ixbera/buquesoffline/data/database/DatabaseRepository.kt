/*
 * Gives the rest of the app one class for reading and writing buque, tripulante, certificado, rol,
 * despacho, alternancia and titulacion records. Every method forwards straight to DatabaseManager
 * and returns its result unchanged. The repository keeps no state and adds no checks, ordering or
 * threading of its own. Entity objects are passed through whole, except the buque, which is split
 * into separate fields before insertion.
 */
package com.ixbera.buquesoffline.data.database

import com.ixbera.buquesoffline.data.entity.AlternanciaEntity
import com.ixbera.buquesoffline.data.entity.BuqueEntity
import com.ixbera.buquesoffline.data.entity.CertificadoEntity
import com.ixbera.buquesoffline.data.entity.DespachoEntity
import com.ixbera.buquesoffline.data.entity.RolEntity
import com.ixbera.buquesoffline.data.entity.TitulacionEntity
import com.ixbera.buquesoffline.data.entity.TripulanteEntity

class DatabaseRepository {

    // Buque
    fun getBuque(): BuqueEntity? = DatabaseManager.getBuque()
    /**
     * Each field is passed separately and buque.id is left out. All fields except ccfpo are
     * Strings, so this argument order must match insertBuque's parameters, because a swapped pair
     * would still compile.
     */
    fun initBuque(buque: BuqueEntity) {
        DatabaseManager.insertBuque(
            buque.nombre, buque.matricula, buque.armador, buque.rbpcag, buque.ccfpo, buque.nib, buque.usuario, buque.clave
        )
    }

    // Tripulantes
    fun getAllTripulantes(): List<TripulanteEntity> = DatabaseManager.getAllTripulantes()
    /**
     * The nullable result is passed on as is, so callers must handle null.
     */
    fun getTripulanteById(id: Int): TripulanteEntity? = DatabaseManager.getTripulanteById(id)
    fun insertTripulante(tripulante: TripulanteEntity): Long = DatabaseManager.insertTripulante(tripulante)
    fun updateTripulante(tripulante: TripulanteEntity): Int = DatabaseManager.updateTripulante(tripulante)
    fun deleteTripulante(id: Int): Int = DatabaseManager.deleteTripulante(id)

    // Certificados
    fun getAllCertificados(): List<CertificadoEntity> = DatabaseManager.getAllCertificados()
    fun insertCertificado(certificado: CertificadoEntity): Long = DatabaseManager.insertCertificado(certificado)

    // Roles
    fun getAllRoles(): List<RolEntity> = DatabaseManager.getAllRoles()
    /**
     * Takes the buque's id and asks DatabaseManager for that buque's active rol. Despachos and
     * alternancias below follow the same pattern.
     */
    fun getRolActivo(idbuque: Int): RolEntity? = DatabaseManager.getRolActivoByBuque(idbuque)
    fun insertRol(rol: RolEntity): Long = DatabaseManager.insertRol(rol)

    // Despachos
    fun getAllDespachos(): List<DespachoEntity> = DatabaseManager.getAllDespachos()
    fun getDespachoActivo(idbuque: Int): DespachoEntity? = DatabaseManager.getDespachoActivoByBuque(idbuque)
    fun insertDespacho(despacho: DespachoEntity): Long = DatabaseManager.insertDespacho(despacho)

    // Alternancias
    fun getAllAlternancias(): List<AlternanciaEntity> = DatabaseManager.getAllAlternancias()
    fun getAlternanciaActiva(idbuque: Int): AlternanciaEntity? = DatabaseManager.getAlternanciaActivaByBuque(idbuque)
    fun insertAlternancia(alternancia: AlternanciaEntity): Long = DatabaseManager.insertAlternancia(alternancia)

    // Titulaciones
    fun getTitulacionesByTripulante(idTripulante: Int): List<TitulacionEntity> = DatabaseManager.getTitulacionesByTripulante(idTripulante)
    fun insertTitulacion(titulacion: TitulacionEntity): Long = DatabaseManager.insertTitulacion(titulacion)
}
