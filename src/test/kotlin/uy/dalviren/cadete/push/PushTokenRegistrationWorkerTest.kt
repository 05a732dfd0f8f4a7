package uy.dalviren.cadete.push

import androidx.work.ListenableWorker
import androidx.work.workDataOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.sync.workerParams
import uy.dalviren.cadete.testing.AppTestBase

/** The FCM token registered by PushTokenRegistrationWorker (POST me/push_token). */
class PushTokenRegistrationWorkerTest : AppTestBase() {

    /**
     * Passes the token as the worker's input data and runs doWork on the test thread; workerParams
     * supplies the rest.
     */
    private fun register(token: String): ListenableWorker.Result = runBlocking {
        PushTokenRegistrationWorker(app, workerParams(workDataOf(PushTokenRegistrationWorker.KEY_TOKEN to token))).doWork()
    }

    @Test
    fun tokenIsRegisteredAndStatusRecorded() {
        signInAsCourier()
        assertEquals(ListenableWorker.Result.success(), register("fcm-1"))
        assertEquals(7L, backend.pushTokens["fcm-1"])
        val prefs = ServiceLocator.prefs
        assertEquals(PushStatus.OK, prefs.pushStatus)
        assertEquals("fcm-1", prefs.lastRegisteredPushToken)
    }
}
