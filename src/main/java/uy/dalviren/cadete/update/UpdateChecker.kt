package uy.dalviren.cadete.update

import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.VersionInfo

/** Consulta el version.json público para saber si hay una versión más nueva que esta. */
object UpdateChecker {
    /** versionCode de este build (el mismo que viaja como X-App-Version). */
    private const val CURRENT_VERSION_CODE = 61

    /**
     * La info de la versión publicada solo si es más nueva que este build; null si no hay
     * nada nuevo o si la consulta falla (sin red, error HTTP, JSON inválido).
     */
    suspend fun checkForUpdate(): VersionInfo? = try {
        val response = ServiceLocator.versionApi.version()
        response.body()?.takeIf { response.isSuccessful && it.versionCode > CURRENT_VERSION_CODE }
    } catch (e: Exception) {
        null
    }
}
