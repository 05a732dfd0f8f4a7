package uy.dalviren.cadete.data.repo

import com.squareup.moshi.JsonAdapter
import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.data.api.dto.ProfileData
import uy.dalviren.cadete.data.api.dto.ProfileEnvelope
import uy.dalviren.cadete.data.api.dto.ProfileUpdateBody
import uy.dalviren.cadete.prefs.SecurePrefs
import uy.dalviren.cadete.util.AppMoshi

/**
 * Perfil del cadete. Cachea la ultima respuesta como JSON en [SecurePrefs] y la
 * sirve de vuelta sin red.
 */
class ProfileRepository(
    private val api: ApiService,
    private val prefs: SecurePrefs,
) {

    private val adapter: JsonAdapter<ProfileData> = AppMoshi.instance.adapter(ProfileData::class.java)

    /** Perfil cacheado, o null si no hay o no se puede leer. */
    fun cached(): ProfileData? =
        prefs.cachedProfileJson?.let {
            // An unreadable cached JSON yields null instead of throwing.
            runCatching { adapter.fromJson(it) }.getOrNull()
        }

    suspend fun fetch(): Result<ProfileData> {
        return try {
            val response = api.profile()
            // A 401 marks the session logged out, then the call still falls through and returns a
            // failure.
            if (response.code() == 401) SessionManager.setLoggedOut()
            val data = response.body()?.data
            // The cache is overwritten only when all three hold: HTTP success, ok true, and
            // non-null data.
            if (response.isSuccessful && response.body()?.ok == true && data != null) {
                prefs.cachedProfileJson = adapter.toJson(data)
                Result.success(data)
            } else {
                Result.failure(Exception(response.body()?.error?.message ?: "No se pudo cargar el perfil"))
            }
        } catch (e: Exception) {
            // Network and parse exceptions become a failure, and the cached profile is left as it
            // was.
            Result.failure(e)
        }
    }

    /**
     * Edicion del perfil. A diferencia de [fetch], distingue la validacion 400 y devuelve
     * los `error.errors` por campo dentro de [ApiValidationException].
     */
    suspend fun update(body: ProfileUpdateBody): Result<ProfileData> {
        return try {
            val response = api.updateProfile(body)
            if (response.code() == 401) SessionManager.setLoggedOut()
            // A non-2xx status has no body(); its envelope comes in errorBody().
            val envelope = response.body() ?: response.errorBody()?.string()?.let { raw ->
                runCatching { AppMoshi.instance.adapter(ProfileEnvelope::class.java).fromJson(raw) }.getOrNull()
            }

            // This is checked before the success test, so a 400 returns per-field errors instead
            // of the generic message.
            if (response.code() == 400) {
                // Validacion campo-por-campo: mensaje global + errors map del backend.
                val message = envelope?.error?.message ?: "Revisá los datos"
                val errors = envelope?.error?.errors.orEmpty()
                return Result.failure(ApiValidationException(message, errors))
            }

            val data = envelope?.data
            if (response.isSuccessful && envelope?.ok == true && data != null) {
                prefs.cachedProfileJson = adapter.toJson(data)
                Result.success(data)
            } else {
                Result.failure(Exception(envelope?.error?.message ?: "No se pudo guardar"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
