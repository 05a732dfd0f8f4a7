package uy.dalviren.cadete.push

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Registro de tokens FCM como trabajo WorkManager: requiere red, reintenta
 * con backoff exponencial, y REPLACE hace que el último token encolado
 * reemplace a un registro pendiente.
 */
object PushTokenScheduler {

    /**
     * All registrations share this one name, which is what lets REPLACE cancel a pending older
     * token.
     */
    private const val WORK_NAME = "ds_cadete_push_token_registration"

    fun scheduleRegistration(context: Context, token: String) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val input = Data.Builder()
            .putString(PushTokenRegistrationWorker.KEY_TOKEN, token)
            .build()
        val request = OneTimeWorkRequestBuilder<PushTokenRegistrationWorker>()
            .setConstraints(constraints)
            .setInputData(input)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
            .build()
        // REPLACE cancels an enqueued or running registration, so the newest token always wins.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }
}
