package uy.dalviren.cadete.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.IOException
import java.util.concurrent.CancellationException
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.PushTokenRequestBody
import uy.dalviren.cadete.prefs.SecurePrefs

/**
 * Registra el token FCM en el backend usando la API y los prefs de [ServiceLocator].
 *
 * Ante fallo de red o respuesta HTTP no exitosa pide reintento; ante cualquier
 * otro error falla sin reintentar.
 * Requiere sesión activa (`prefs.token != null`): sin sesión termina sin
 * registrar.
 */
class PushTokenRegistrationWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Must run before ServiceLocator.prefs and ServiceLocator.api are read below.
        ServiceLocator.init(applicationContext)
        val prefs = ServiceLocator.prefs
        // A missing token input ends with failure, not retry, because a retry would get the same
        // input data.
        val token = inputData.getString(KEY_TOKEN) ?: return Result.failure()

        // Sin sesión: no hay credenciales contra las que registrar.
        if (prefs.token == null) return Result.success()

        // Evita un POST redundante si este token y esta versión ya se
        // registraron.
        if (!PushTokenRegistrationLogic.shouldRegister(
                currentToken = token,
                currentAppVersion = 61,
                lastRegisteredToken = prefs.lastRegisteredPushToken,
                lastRegisteredAppVersion = prefs.lastRegisteredPushAppVersion,
            )
        ) {
            return Result.success()
        }

        // The version passed to shouldRegister, sent in the body, and saved on success is the same
        // 61, so the next check compares against what the backend actually received.
        return try {
            val response = ServiceLocator.api.registerPushToken(
                PushTokenRequestBody(
                    token = token,
                    platform = "android",
                    appVersion = 61,
                ),
            )
            val body = response.body()
            // An HTTP success with a missing body or ok=false also counts as a failure and is
            // retried.
            if (response.isSuccessful && body != null && body.ok) {
                // These values are saved only after the server confirms. A failed attempt
                // therefore never suppresses the next registration.
                prefs.lastRegisteredPushToken = token
                prefs.lastRegisteredPushAppVersion = 61
                setStatus(prefs, PushStatus.OK)
                Result.success()
            } else {
                setStatus(prefs, PushStatus.registroErrorHttp(response.code()))
                Result.retry()
            }
        } catch (e: IOException) {
            setStatus(prefs, PushStatus.registroErrorException(e))
            Result.retry() // error de red: reintentar con backoff
        } catch (e: CancellationException) {
            // This catch must stay above the generic Exception catch. Otherwise a cancellation
            // would be recorded as an error and end in failure.
            throw e // respetar la cancelación estructurada de la coroutine
        } catch (e: Exception) {
            setStatus(prefs, PushStatus.registroErrorException(e))
            Result.failure() // JSON/inesperado: reintentar no sirve de nada
        }
    }

    private fun setStatus(prefs: SecurePrefs, status: String) {
        prefs.pushStatus = status
        prefs.pushStatusAt = System.currentTimeMillis()
    }

    companion object {
        const val KEY_TOKEN = "token"
    }
}
