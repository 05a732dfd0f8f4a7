package uy.dalviren.cadete.data.repo

import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import uy.dalviren.cadete.data.api.ApplicantApiService
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.data.api.dto.ApplicantMeData
import uy.dalviren.cadete.data.api.dto.ApplicationDto
import uy.dalviren.cadete.data.api.dto.ApplicationEnvelope
import uy.dalviren.cadete.data.api.dto.ApplicationUpsertBody
import uy.dalviren.cadete.prefs.SecurePrefs
import uy.dalviren.cadete.util.AppMoshi

/**
 * Repo del postulante. Convierte las respuestas HTTP en `Result`. Traduce las
 * respuestas de "error de negocio" del backend a excepciones tipadas:
 *
 *  - 401 → sesión inválida → SessionManager.setLoggedOut().
 *  - 422 → `ApiValidationException` con el mensaje global + el mapa campo→mensaje
 *    de `error.errors`.
 *  - 409 → `ApiNotEditableException` (la solicitud ya no se puede editar).
 *
 * Cuando la API confirma un estado nuevo lo persiste en las prefs.
 */
class ApplicantRepository(
    private val api: ApplicantApiService,
    private val prefs: SecurePrefs,
) {

    /** Carga la solicitud del postulante y guarda su estado en las prefs. */
    suspend fun me(): Result<ApplicantMeData> = try {
        val resp = api.me()
        // A 401 raises the logged-out signal before any branch runs. The call still returns a
        // failure through the else branch.
        if (resp.code() == 401) SessionManager.setLoggedOut()
        val envelope = resp.body()
        val data = envelope?.data
        if (resp.isSuccessful && envelope?.ok == true && data != null) {
            // The application may be absent, so a null state can be stored, replacing the previous
            // one.
            prefs.lastApplicationState = data.application?.state
            Result.success(data)
        } else {
            Result.failure(Exception(envelope?.error?.message ?: "No se pudo cargar la postulación"))
        }
    } catch (e: Exception) {
        // Network and parsing exceptions become failures instead of propagating to the caller.
        Result.failure(e)
    }

    /** Crea o actualiza la solicitud (guardar borrador). */
    suspend fun save(form: ApplicationUpsertBody): Result<ApplicationDto> = try {
        val resp = api.upsert(form)
        if (resp.code() == 401) SessionManager.setLoggedOut()
        val envelope = resp.body() ?: errorEnvelope(resp)
        when {
            // 422 and 409 are checked before the success case, so callers get the typed
            // exceptions. A missing errors map becomes an empty map.
            resp.code() == 422 -> Result.failure(
                ApiValidationException(
                    envelope?.error?.message ?: "Revisá los datos del formulario",
                    envelope?.error?.errors ?: emptyMap(),
                ),
            )
            resp.code() == 409 -> Result.failure(
                ApiNotEditableException(
                    envelope?.error?.message ?: "La postulación ya no se puede editar",
                ),
            )
            resp.isSuccessful && envelope?.ok == true && envelope.data != null -> {
                val app = envelope.data.application
                prefs.lastApplicationState = app.state
                Result.success(app)
            }
            else -> Result.failure(Exception(envelope?.error?.message ?: "No se pudo guardar la postulación"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Sube la foto `kind` como multipart: el archivo JPEG en "file" y el tipo
     * como texto plano.
     */
    suspend fun uploadPhoto(kind: String, file: File): Result<ApplicationDto> = try {
        // The part is always declared as JPEG, whatever the file's name or extension.
        val mediaType = "image/jpeg".toMediaType()
        val filePart = MultipartBody.Part.createFormData(
            name = "file",
            filename = file.name,
            body = file.asRequestBody(mediaType),
        )
        val kindPart = kind.toRequestBody("text/plain".toMediaType())

        val resp = api.photo(kindPart, filePart)
        if (resp.code() == 401) SessionManager.setLoggedOut()
        val envelope = resp.body() ?: errorEnvelope(resp)
        when {
            // There is no 422 branch here. Validation errors end up as a plain Exception carrying
            // the server message.
            resp.code() == 409 -> Result.failure(
                ApiNotEditableException(
                    envelope?.error?.message ?: "La postulación ya no se puede editar",
                ),
            )
            resp.isSuccessful && envelope?.ok == true && envelope.data != null -> {
                val app = envelope.data.application
                prefs.lastApplicationState = app.state
                Result.success(app)
            }
            else -> Result.failure(Exception(envelope?.error?.message ?: "No se pudo subir la foto"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** El envelope de error de una respuesta no-2xx (body() es null), o null si no se puede leer. */
    private fun errorEnvelope(resp: Response<ApplicationEnvelope>): ApplicationEnvelope? =
        resp.errorBody()?.string()?.let { raw ->
            runCatching { AppMoshi.instance.adapter(ApplicationEnvelope::class.java).fromJson(raw) }.getOrNull()
        }

    /** Cierra la sesión del postulante: best-effort, pero siempre limpia local. */
    suspend fun logout() {
        try {
            api.logout()
        } catch (_: Exception) {
            // Si la red falla, igual cerramos la sesión local.
        }
        // This runs even when the network call fails. Prefs are cleared before the logged-out
        // signal is raised.
        prefs.clearApplicant()
        SessionManager.setLoggedOut()
    }
}
