/*
 * Starts a guide photo capture. It records a new cache file in pendingGuideFile, then hands that
 * file's content Uri to the camera launcher, which reports back with a Boolean.
 */
package uy.dalviren.cadete.ui.pod

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

/** Crea un archivo en caché para la foto de la guía y abre la cámara sobre él. */
internal class GuideCaptureAction(
    private val context: Context,
    private val takeGuideLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingGuideFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke() {
        // The result of mkdirs is ignored, so an existing directory is fine.
        val dir = File(context.cacheDir, "camera_captures").apply { mkdirs() }
        // nanoTime gives each capture a distinct file name.
        val file = File(dir, "guide_${System.nanoTime()}.jpg")
        // Stored before launch, so the target file is known when the launcher reports back.
        pendingGuideFile.value = file
        // The authority must match a declared FileProvider, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        takeGuideLauncher.launch(uri)
    }
}
