package uy.dalviren.cadete.testing

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import uy.dalviren.cadete.CadeteApp

/**
 * CadeteApp as the tests and the start run it. On a device the manifest's androidx.startup provider
 * initializes WorkManager before Application.onCreate; Robolectric creates providers only after it,
 * so this runs that same initializer first (the provider then finds it done). As on a device, the
 * process is the app's default one (WorkManager runs work in-process only there) and the active
 * network reaches the internet (AppTestBase.idle tells WorkManager's network listeners so).
 */
class TestCadeteApp : CadeteApp() {
    override fun onCreate() {
        applicationInfo.processName = packageName
        val connectivity = getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer::class.java)
        super.onCreate()
    }
}
