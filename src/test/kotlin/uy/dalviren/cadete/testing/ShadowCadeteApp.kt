package uy.dalviren.cadete.testing

import android.content.pm.ProviderInfo
import androidx.startup.InitializationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import uy.dalviren.cadete.CadeteApp

/**
 * A device starts the manifest's content providers before Application.onCreate; Robolectric starts
 * none (or only after it). androidx.startup's InitializationProvider initializes WorkManager, which
 * CadeteApp.onCreate needs, so this shadow starts that provider first and then runs the real
 * CadeteApp.onCreate. Use with `@Config(shadows = [ShadowCadeteApp::class])`.
 */
@Implements(CadeteApp::class)
class ShadowCadeteApp {
    @RealObject
    lateinit var app: CadeteApp

    @Implementation
    fun onCreate() {
        InitializationProvider().attachInfo(app, ProviderInfo().apply { authority = "${app.packageName}.androidx-startup" })
        reflector(RealCadeteApp::class.java, app).onCreate()
    }

    @ForType(CadeteApp::class)
    interface RealCadeteApp {
        @Direct
        fun onCreate()
    }
}
