package uy.dalviren.cadete.testing

import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import uy.dalviren.cadete.CadeteApp

/**
 * CadeteApp as the tests and the start run it. On a device the manifest's androidx.startup provider
 * initializes WorkManager before Application.onCreate; Robolectric creates providers only after it,
 * so this runs that same initializer first (the provider then finds it done).
 */
class TestCadeteApp : CadeteApp() {
    override fun onCreate() {
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer::class.java)
        super.onCreate()
    }
}
