package uy.dalviren.cadete.util

import android.app.Application
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeoIntegrityTest {
    @Test
    fun signalsNameMockFixAndMockAppsAndRescanAppsAfterTenMinutes() {
        val ctx = RuntimeEnvironment.getApplication()
        // An hour ahead of any earlier call in this process, so the first call scans the packages.
        val t0 = System.currentTimeMillis() + 3_600_000
        assertNull(GeoIntegrity.signalsFor(ctx, isMock = false, nowMs = t0))
        assertEquals("mock_location", GeoIntegrity.signalsFor(ctx, isMock = true, nowMs = t0))

        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.fakegps"
            requestedPermissions = arrayOf("android.permission.ACCESS_MOCK_LOCATION")
        })
        // The last scan is reused for ten minutes, then the new app shows.
        assertNull(GeoIntegrity.signalsFor(ctx, isMock = false, nowMs = t0 + 60_000))
        assertEquals("mock_location,mock_apps", GeoIntegrity.signalsFor(ctx, isMock = true, nowMs = t0 + 600_000))
    }
}
