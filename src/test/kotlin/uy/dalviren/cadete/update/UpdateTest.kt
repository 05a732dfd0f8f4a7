package uy.dalviren.cadete.update

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import uy.dalviren.cadete.testing.AppTestBase
import java.io.File

/** The update rules: which published version counts as new, and which download is refused. */
class UpdateTest : AppTestBase() {

    @Test
    fun checkerReturnsOnlyANewerVersion() = runBlocking {
        // The seed publishes 61, this build's own code.
        assertNull(UpdateChecker.checkForUpdate())
        backend.versionInfo["version_code"] = 62
        assertEquals("1.6.1", UpdateChecker.checkForUpdate()?.versionName)
        // A version.json the app can't read counts as no update.
        backend.versionInfo["version_name"] = null
        assertNull(UpdateChecker.checkForUpdate())
    }

    @Test
    fun downloadKeepsTheApkOnlyWhenItsChecksumMatches() = runBlocking {
        backend.versionInfo["version_code"] = 62
        val info = UpdateChecker.checkForUpdate()!!
        val apk = ApkInstaller.downloadApk(app, info)!!
        assertArrayEquals(backend.apkBytes, apk.readBytes())

        assertNull(ApkInstaller.downloadApk(app, info.copy(sha256 = "0".repeat(64))))
        assertEquals(emptyList<String>(), File(app.cacheDir, "updates").list()!!.toList())
    }
}
