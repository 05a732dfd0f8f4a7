package uy.dalviren.cadete.testing

// TEMPORARY private stand-in for AppHarness.kt (data helper's build only; on tools/left-out.txt) until
// MainActivity compiles. Deleted then.
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.AndroidKeyStoreStub
import stubs.BackendStub
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.NetworkModule
import uy.dalviren.cadete.data.local.AppDatabase

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCadeteApp::class])
abstract class AppTestBase {
    companion object {
        lateinit var backend: BackendStub

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AndroidKeyStoreStub.install()
            backend = BackendStub().start()
            System.setProperty("cadete.backend.url", backend.url)
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            backend.stop()
        }
    }

    val backend: BackendStub get() = AppTestBase.backend
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetBackend() {
        backend.reset()
    }

    @After
    fun clearProcessState() {
        runCatching { AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { f -> (f.get(null) as AppDatabase?)?.close(); f.set(null, null) } }
        ServiceLocator::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(ServiceLocator, null)
        for (n in listOf("apiServiceInstance", "versionApiServiceInstance", "applicantApiServiceInstance")) {
            NetworkModule::class.java.getDeclaredField(n).apply { isAccessible = true }.set(NetworkModule, null)
        }
        val wm = Class.forName("androidx.work.impl.WorkManagerImpl")
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            wm.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    fun signInAsCourier() = runBlocking {
        val auth = ServiceLocator.authRepository
        auth.requestPhoneOtp(backend.courierPhone)
        auth.verifyPhoneOtp(backend.courierPhone, backend.lastOtpCode(backend.courierPhone)!!)
        Unit
    }
}
