package uy.dalviren.cadete.sync

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.repo.EventResultOutcome
import uy.dalviren.cadete.testing.AppTestBase

/** Parameters for building a worker directly (work-testing is not available here). */
internal fun workerParams(input: Data = Data.EMPTY): WorkerParameters {
    // Runs each task at once on the calling thread, so neither the background nor the task
    // executor starts a thread.
    val direct = Executor { it.run() }
    // Returns null for every class; workers here are constructed directly, never through the
    // factory.
    val factory = object : WorkerFactory() {
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) = null
    }
    // Attempt count and generation 0, as for a first run; the last two callbacks throw if ever
    // called.
    return WorkerParameters(
        UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, direct, Dispatchers.Unconfined,
        WorkManagerTaskExecutor(direct), factory, { _, _, _ -> error("unused") }, { _, _, _ -> error("unused") },
    )
}

/** The outbox (ActionRepository) drained by SyncWorker against the backend stand-in. */
class SyncWorkerTest : AppTestBase() {

    /**
     * One full sync pass, blocking until doWork returns.
     */
    private fun runSync(): ListenableWorker.Result = runBlocking { SyncWorker(app, workerParams()).doWork() }

    @Test
    fun appliedEventIsSentAndAwaitedAsApplied() = runBlocking {
        signInAsCourier()
        val actions = ServiceLocator.actionRepository
        val uuid = actions.enqueueEvent(102, "picked_up")
        // UNDISPATCHED runs awaitEventResult up to its first suspension right away. With the
        // default start it would only be queued on runBlocking's loop, which runSync then blocks,
        // so it would first run after the sync.
        val outcome = async(start = CoroutineStart.UNDISPATCHED) { actions.awaitEventResult(102, uuid, System.currentTimeMillis()) }
        assertEquals(ListenableWorker.Result.success(), runSync())
        assertEquals(EventResultOutcome.Applied, outcome.await())
        assertEquals("applied", backend.events.single()["status"])
        // Applying picked_up moves the cached shipment 102 to in_transit.
        assertEquals("in_transit", ServiceLocator.shipmentRepository.getCachedById(102)!!.state)
        assertEquals(0, actions.observePendingCount().first())
    }

    @Test
    fun rejectedEventIsReportedToItsWaiterOrBecomesAnAlert() = runBlocking {
        signInAsCourier()
        val actions = ServiceLocator.actionRepository
        val awaited = actions.enqueueEvent(107, "picked_up")
        // Shipment 109's event has no waiter. Its rejection becomes an unseen alert, while 107's
        // rejection goes to its waiter and leaves no alert, as the alert list holding only 109
        // shows.
        actions.enqueueEvent(109, "picked_up")
        val outcome = async(start = CoroutineStart.UNDISPATCHED) { actions.awaitEventResult(107, awaited, System.currentTimeMillis()) }
        runSync()
        assertTrue(outcome.await() is EventResultOutcome.Rejected)
        assertEquals(listOf(109L), actions.observeUnseenAlerts().first().map { it.shipmentId })
        assertEquals(0, actions.observePendingCount().first())
    }

    @Test
    fun attachmentAndPositionsAreSentWithThePushStatus() = runBlocking {
        signInAsCourier()
        val actions = ServiceLocator.actionRepository
        val photo = File(app.filesDir, "guia.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1)) }
        actions.enqueueAttachment(103, "photo_delivery", photo.path)
        actions.enqueuePosition(-34.9, -56.16, 5.0, 1.5, 80, 103)
        // A fresh OK status in prefs is what the sync sends; lastReportedPushStatus afterwards
        // shows it was reported.
        ServiceLocator.prefs.pushStatus = "ok"
        ServiceLocator.prefs.pushStatusAt = System.currentTimeMillis()
        assertEquals(ListenableWorker.Result.success(), runSync())
        assertEquals(103L, (backend.attachments.single()["shipment_id"] as Number).toLong())
        // The photo file is deleted once uploaded.
        assertFalse(photo.exists())
        assertEquals(1, backend.positions.size)
        assertEquals("ok", backend.pushStatus)
        assertEquals("ok", ServiceLocator.prefs.lastReportedPushStatus)
        assertEquals(0, actions.observePendingCount().first())
    }
}
