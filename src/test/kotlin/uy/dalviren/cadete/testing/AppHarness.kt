package uy.dalviren.cadete.testing

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import stubs.AndroidKeyStoreStub
import stubs.BackendStub
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.NetworkModule
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.data.local.AppDatabase
import uy.dalviren.cadete.sync.SyncScheduler
import uy.dalviren.cadete.ui.MainActivity

/**
 * Base of the tests that run the app as a user does: the backend stand-in serves on 127.0.0.1 and the
 * app points at it (`cadete.backend.url`) before CadeteApp starts; the Keystore stand-in is installed.
 * Each test starts from the seed ([BackendStub.reset]).
 * Between tests the app's process-wide singletons are cleared, as a new process would have them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TestCadeteApp::class, qualifiers = "w411dp-h891dp-xxhdpi")
abstract class AppTestBase {
    companion object {
        /**
         * One stand-in per Robolectric sandbox, never stopped (daemon threads): NetworkModule keeps its
         * Retrofit services for the whole sandbox, which outlives a test class.
         */
        val backend: BackendStub by lazy {
            AndroidKeyStoreStub.install()
            BackendStub().start().also { System.setProperty("cadete.backend.url", it.url) }
        }

        /** Before the sandbox's first CadeteApp starts. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            backend
        }
    }

    val backend: BackendStub get() = AppTestBase.backend
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    var controller: ActivityController<MainActivity>? = null
    private val services = mutableListOf<ServiceController<*>>()

    /** Runs a service as the system would; it is destroyed after the test, so its loops don't outlive it. */
    fun <T : Service> startService(cls: Class<T>, intent: Intent?): T =
        Robolectric.buildService(cls, intent).create().startCommand(0, 1).also { services += it }.get()
    val activity: MainActivity get() = controller!!.get()

    @Before
    fun resetBackend() {
        backend.reset()
        freshComposeMainDispatcher()
        // Frames come with the looper's clock (one each 16 ms), so a running animation can't spin idle().
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        Dispatchers.setMain(Handler.createAsync(Looper.getMainLooper()).asCoroutineDispatcher("Main"))
    }

    /**
     * Robolectric gives each test a new Choreographer, but Compose keeps the main dispatcher it built
     * on the first one (a process-wide lazy and a per-thread one for recomposers): without this, nothing
     * recomposes after the sandbox's first test. Its global snapshot observer, started once on the first
     * dispatcher, is stale too: [idle] sends the apply notifications itself and lays the roots out (the
     * lazy lists compose their new items there), as Compose's test rule does.
     */
    private fun freshComposeMainDispatcher() {
        val cls = Class.forName("androidx.compose.ui.platform.AndroidUiDispatcher")
        val lazy = cls.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null)
        if (!lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.get(lazy).javaClass.name.endsWith("UNINITIALIZED_VALUE")) {
            val ctor = cls.getDeclaredConstructor(Choreographer::class.java, Handler::class.java).apply { isAccessible = true }
            val dispatcher = ctor.newInstance(Choreographer.getInstance(), Handler.createAsync(Looper.getMainLooper())) as CoroutineDispatcher
            val clock = cls.getMethod("getFrameClock").invoke(dispatcher) as CoroutineContext
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, dispatcher + clock)
        }
        (cls.getDeclaredField("currentThread").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
    }

    /** Cancels the app's queued work and waits until no worker is still running (a cancelled one may still be mid-run). */
    fun stopAppWork() {
        val work = WorkManagerImpl.getInstance(app)
        work.cancelAllWork().result.get()
        val end = System.currentTimeMillis() + 10_000
        while (work.processor.hasWork() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @After
    fun clearProcessState() {
        // The app's queued work is stopped and its running workers awaited, so none of them reaches
        // (and re-caches clients for) the next test's app.
        services.forEach { runCatching { it.destroy() } }
        runCatching { stopAppWork() }
        controller?.let { runCatching { it.pause().stop().destroy() } }
        runCatching { AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { f -> (f.get(null) as AppDatabase?)?.close(); f.set(null, null) } }
        ServiceLocator::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(ServiceLocator, null)
        for (n in listOf("apiServiceInstance", "versionApiServiceInstance", "applicantApiServiceInstance")) {
            NetworkModule::class.java.getDeclaredField(n).apply { isAccessible = true }.set(NetworkModule, null)
        }
        SessionManager.setLoggedOut()
        val wm = Class.forName("androidx.work.impl.WorkManagerImpl")
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            wm.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps the paths of the first test's data folder; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Signs in through the app's phone-code flow against the stand-in (the courier of the seed). */
    fun signInAsCourier() = runBlocking {
        val auth = ServiceLocator.authRepository
        auth.requestPhoneOtp(backend.courierPhone)
        auth.verifyPhoneOtp(backend.courierPhone, backend.lastOtpCode(backend.courierPhone)!!)
        Unit
    }

    fun launch(intent: Intent? = null): MainActivity {
        controller = (if (intent != null) Robolectric.buildActivity(MainActivity::class.java, intent) else Robolectric.buildActivity(MainActivity::class.java)).setup()
        idle()
        return activity
    }

    /** Recreates the activity from its saved state, as when the system ends it while another app (the camera) is on top. */
    fun recreateFromSavedState() {
        val saved = Bundle()
        controller!!.pause().saveInstanceState(saved).stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        idle()
    }

    private val announced = Collections.newSetFromMap(WeakHashMap<ConnectivityManager.NetworkCallback, Boolean>())

    /** Robolectric only records network listeners: tell each new one the active network is up. */
    private fun announceNetwork() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork ?: return
        for (callback in shadowOf(connectivity).networkCallbacks.toList()) {
            if (announced.add(callback)) {
                callback.onAvailable(network)
                callback.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(network)!!)
            }
        }
    }

    /** Runs the main looper for [ms] of virtual time, letting real background threads work too. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle(ms: Long = 200) {
        var left = ms
        while (left > 0) {
            announceNetwork()
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            roots().forEach { it.measureAndLayoutForTest() }
            Thread.sleep(10)
            left -= 50
        }
    }

    private fun findRoots(v: View): List<RootForTest> = when {
        v is RootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { findRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Compose roots of every window (activity, dialogs, popups), newest last. */
    @Suppress("UNCHECKED_CAST")
    fun roots(): List<RootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.flatMap { findRoots(it) }
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun SemanticsNode.strings(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
            .map(AnnotatedString::text) + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun nodes(merged: Boolean): List<SemanticsNode> = roots().flatMap {
        (if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode).all()
    }

    /** Every text shown (texts, field values, content descriptions), in tree order. */
    fun texts(): List<String> = nodes(merged = false).flatMap { it.strings() }

    fun hasText(text: String, substring: Boolean = false): Boolean =
        texts().any { if (substring) it.contains(text) else it == text }

    /** Waits (virtual and real time) until [text] shows; fails with the screen's texts otherwise. */
    fun waitForText(text: String, timeoutMs: Long = 10_000, substring: Boolean = false) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (hasText(text, substring)) return
            idle(100)
        }
        throw AssertionError("'$text' not shown; texts: ${texts()}")
    }

    /** Waits (virtual and real time) until [condition] holds; fails with [what] and the screen's texts otherwise. */
    fun waitFor(timeoutMs: Long = 10_000, what: String = "condition not met", condition: () -> Boolean) {
        repeat((timeoutMs / 100).toInt()) { if (condition()) return; idle(100) }
        throw AssertionError("$what; texts: ${texts()}")
    }

    /** Like [waitFor], starting the queue's next sync meanwhile, as the app's periodic sync would. */
    fun waitForSync(timeoutMs: Long = 10_000, what: String = "condition not met", condition: () -> Boolean) =
        waitFor(timeoutMs, what) { condition().also { if (!it) SyncScheduler.scheduleImmediate(app) } }

    /** Clickable nodes that show [text] (exact match, or substring), in tree order. */
    fun clickables(text: String, substring: Boolean = false): List<SemanticsNode> = nodes(merged = true).filter { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null &&
            n.strings().any { if (substring) it.contains(text) else it == text }
    }

    /** Clicks the innermost clickable node that shows [text] (exact match, or substring), or the first one. */
    fun click(text: String, substring: Boolean = false, first: Boolean = false) {
        val found = clickables(text, substring)
        val node = (if (first) found.firstOrNull() else found.lastOrNull())
            ?: throw AssertionError("no clickable '$text'; texts: ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [value] into the text field whose label/placeholder is [label]. */
    fun typeInto(label: String, value: String) {
        val node = nodes(merged = true).lastOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && n.strings().any { it == label }
        } ?: throw AssertionError("no field '$label'; texts: ${texts()}")
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Draws the activity's window into a PNG (target/NAME.png by default) and returns its file. */
    fun screenshot(name: String): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshotDir", "target"), "$name.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
