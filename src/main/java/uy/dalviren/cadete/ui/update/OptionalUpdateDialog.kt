/*
 * Shows an optional-update dialog for the version in VersionInfo, offering to update now or
 * postpone. Tapping Actualizar first checks install permission through ApkInstaller; without it,
 * the dialog shows an instruction, opens the settings screen and waits for a second tap. With
 * permission, it downloads the APK in a coroutine while showing progress, then closes the dialog
 * and starts installation, or shows a retry message if the download returned nothing. While
 * downloading, both buttons and outside-tap dismissal are disabled.
 */
package uy.dalviren.cadete.ui.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import uy.dalviren.cadete.data.api.dto.VersionInfo
import uy.dalviren.cadete.update.ApkInstaller

/**
 * Postponing passes the offered versionCode back, so the caller decides what "later" means for
 * that version.
 */
@Composable
fun OptionalUpdateDialog(
    info: VersionInfo,
    onDismiss: () -> Unit,
    onPostpone: (versionCode: Int) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Drives the progress row and locks both buttons and dismissal until the download coroutine
    // finishes.
    var downloading by remember { mutableStateOf(false) }
    // Null hides the error line; a new download attempt clears it.
    var updateError by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { if (!downloading) onDismiss() },
        title = { Text("Hay una versión nueva") },
        text = {
            Column {
                Text("Hay una versión nueva (${info.versionName}) de la app. Tenés la 2.26.0.")
                if (downloading) {
                    Text("Descargando…")
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                updateError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !downloading && info.apkUrl != null,
                onClick = {
                    if (!ApkInstaller.canInstall(context)) {
                        updateError =
                            "Habilitá \"Instalar apps desconocidas\" para esta app y volvé a tocar Actualizar."
                        // The message stays set, so the user still sees the instruction on
                        // returning from settings.
                        ApkInstaller.openInstallPermissionSettings(context)
                        return@TextButton
                    }
                    downloading = true
                    updateError = null
                    scope.launch {
                        val file = ApkInstaller.downloadApk(context, info)
                        // Reset before branching, so the buttons re-enable whether the download
                        // succeeded or failed.
                        downloading = false
                        if (file == null) {
                            updateError = "No se pudo descargar. Revisá la conexión y probá de nuevo."
                        } else {
                            // The dialog is closed before the installer is launched.
                            onDismiss()
                            ApkInstaller.installApk(context, file)
                        }
                    }
                },
            ) {
                Text("Actualizar")
            }
        },
        dismissButton = {
            TextButton(
                enabled = !downloading,
                onClick = { onPostpone(info.versionCode) },
            ) {
                Text("Más tarde")
            }
        },
    )
}
