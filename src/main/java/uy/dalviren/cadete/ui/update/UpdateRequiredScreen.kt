/*
 * Shows a blocking screen asking the user to update, with one button that fetches version info,
 * downloads the APK and hands it to the installer. Three remembered state values drive the UI: the
 * cached version info, a downloading flag that disables the button and shows a spinner, and an
 * error message. Each tap runs one coroutine that fills or reuses the info, checks for an APK URL,
 * downloads, then installs or reports an error.
 */
package uy.dalviren.cadete.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uy.dalviren.cadete.data.api.dto.VersionInfo
import uy.dalviren.cadete.update.ApkInstaller
import uy.dalviren.cadete.update.UpdateChecker

@Composable
fun UpdateRequiredScreen() {
    val context = LocalContext.current
    // The scope is tied to this composition, so a download started from the button is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Starts null, so the first tap always asks UpdateChecker. Later taps reuse whatever was
    // stored.
    var versionInfo by remember { mutableStateOf<VersionInfo?>(null) }
    // While true, the button is disabled, which blocks a second concurrent download from repeated
    // taps.
    var downloading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Actualizá la app", style = MaterialTheme.typography.titleLarge)
            Text("Hay una versión nueva de la app de Contoso. Actualizala para seguir usándola.")
            // Shown only when non-null. Each tap clears it first, so only the latest attempt's
            // failure is displayed.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            Button(
                modifier = Modifier.padding(top = 16.dp),
                enabled = !downloading,
                onClick = {
                    downloading = true
                    error = null
                    scope.launch {
                        // Reuse the already fetched version info, otherwise ask the server again
                        val info = versionInfo ?: UpdateChecker.checkForUpdate()
                        // A null result leaves versionInfo null, so the next tap asks the server
                        // again. Resetting downloading re-enables the button for that retry.
                        if (info == null) {
                            error = "No se pudo obtener la actualización"
                            downloading = false
                            return@launch
                        }
                        versionInfo = info
                        // The info is already stored by this point, so a later tap reuses it
                        // instead of asking the server again.
                        if (info.apkUrl == null) {
                            error = "No se pudo descargar la actualización"
                            downloading = false
                            return@launch
                        }
                        val apkFile = ApkInstaller.downloadApk(context, info)
                        // Cleared before installing, so the button is usable again whether the
                        // download succeeded or failed.
                        downloading = false
                        if (apkFile != null) {
                            ApkInstaller.installApk(context, apkFile)
                        } else {
                            error = "No se pudo descargar la actualización"
                        }
                    }
                }
            ) {
                if (downloading) {
                    CircularProgressIndicator()
                } else {
                    Text("Descargar actualización")
                }
            }
        }
    }
}
