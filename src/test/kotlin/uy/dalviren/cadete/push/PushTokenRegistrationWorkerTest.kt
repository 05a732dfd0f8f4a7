package uy.dalviren.cadete.push

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.testing.AppTestBase

/** J3: the FCM token registered by PushTokenRegistrationWorker (POST me/push_token). */
class PushTokenRegistrationWorkerTest : AppTestBase() {

    private fun register(token: String): ListenableWorker.Result = runBlocking {
        val direct = Executor { it.run() }
        val params = WorkerParameters(
            UUID.randomUUID(), workDataOf(PushTokenRegistrationWorker.KEY_TOKEN to token), emptyList(),
            WorkerParameters.RuntimeExtras(), 0, 0, direct, Dispatchers.Unconfined, WorkManagerTaskExecutor(direct),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> null }, { _, _, _ -> null },
        )
        PushTokenRegistrationWorker(app, params).doWork()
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
