/*
 * Checks for a newer app version and either flags a required update on the session or hands an
 * optional update to caller-held Compose state.
 */
package uy.dalviren.cadete.ui

import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.data.api.dto.VersionInfo
import uy.dalviren.cadete.update.UpdateChecker

suspend fun checkForAppUpdates(
    dismissedVersionCode: MutableState<Int>,
    optionalUpdate: MutableState<VersionInfo?>
) {
    // A null result from the checker leaves both states untouched.
    val info = UpdateChecker.checkForUpdate() ?: return
    when {
        // 61 is the version code of this build
        info.minVersionCode > 61 -> SessionManager.setUpdateRequired()
        // This branch runs only when no forced update applies, and a version code the user already
        // dismissed is not offered again.
        info.versionCode != dismissedVersionCode.value -> optionalUpdate.value = info
    }
}
